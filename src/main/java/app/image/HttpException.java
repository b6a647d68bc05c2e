/*
 * IOException carrying an HTTP status code, which is appended to every message.
 */
package app.image;

import java.io.IOException;

/**
 * http 异常
 */
public final class HttpException extends IOException {


    private final int statusCode;

    public HttpException(int statusCode) {
        this("Http request failed", statusCode);
    }

    public HttpException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    public HttpException(String message, int statusCode, Throwable cause) {
        // For example, new HttpException(404) has the message "Http request failed, status code:
        // 404".
        super(message + ", status code: " + statusCode, cause);
        this.statusCode = statusCode;
    }
}
