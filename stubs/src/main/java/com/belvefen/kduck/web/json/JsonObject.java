// Stand-in for the outside framework's JsonObject (not this project's code): the answer of a web
// call, with code (0 success), message and data.
package com.belvefen.kduck.web.json;

public class JsonObject {

    public static final int SUCCESS_CODE = 0;

    private Object data;
    private int code = SUCCESS_CODE;
    private String message;

    public JsonObject(Object data) {
        this.data = data;
    }

    public JsonObject(Object data, int code, String message) {
        this.data = data;
        this.code = code;
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
