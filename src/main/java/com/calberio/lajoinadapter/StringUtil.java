package com.calberio.lajoinadapter;

/**
 * Prompt texts looked up by number.
 */
public class StringUtil
{
    /**
     * 9: the download dialog's waiting text. Unknown numbers give an empty string.
     */
    public static String getString(int index)
    {
        switch (index)
        {
            case 9:
                return "正在下载中...请稍后";
            default:
                return "";
        }
    }
}
