// Stand-in for xUtils 2's HttpException: the failure handed to RequestCallBack.onFailure
// (a non-2xx status, or the I/O error of the request).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
