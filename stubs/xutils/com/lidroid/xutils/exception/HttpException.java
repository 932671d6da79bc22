/* Stand-in for xUtils 2's HttpException (no registry serves xUtils): the error handed to onFailure. */
package com.lidroid.xutils.exception;

/**
 * No exception code is kept, unlike xUtils, whose getExceptionCode gives the HTTP status.
 */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
