// Stand-in for xUtils' HttpException: a failed request, with what went wrong as its message.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String detailMessage) {
        super(detailMessage);
    }
}
