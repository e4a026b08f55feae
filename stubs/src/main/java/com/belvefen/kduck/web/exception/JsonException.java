// Stand-in for the outside framework's JsonException (not this project's code): a failure that the
// controller answers as a JsonObject with its data, code and message.
package com.belvefen.kduck.web.exception;

public class JsonException extends RuntimeException {

    public static final int FAIL_CODE = -1;

    public JsonException(String message) {
        super(message);
    }

    public Object getData() {
        return null;
    }

    public int getCode() {
        return FAIL_CODE;
    }
}
