// Stand-in for xUtils 2 (com.lidroid.xutils) HttpException: the error a request or download reports.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
