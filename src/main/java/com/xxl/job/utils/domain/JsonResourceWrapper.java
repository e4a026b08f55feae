package com.xxl.job.utils.domain;

/**
 * The top of an export file: the kind of resource and the resource itself.
 */
public class JsonResourceWrapper {
    private String kind;
    private Object content;

    public JsonResourceWrapper(String kind, Object content) {
        this.kind = kind;
        this.content = content;
    }

    public String getKind() {
        return kind;
    }

    public Object getContent() {
        return content;
    }
}
