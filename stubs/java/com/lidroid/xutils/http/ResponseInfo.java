// Stand-in for xUtils 2 (com.lidroid.xutils) ResponseInfo: carries the result of a finished request (the file of a download).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
