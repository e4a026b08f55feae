/*
 * Holds one warning way as a mutable bean, with its mail and DingTalk targets kept as nested
 * objects. Both nested objects start non-null, so getMail().getAddr() and
 * getDingTalk().getAccessToken() are safe to call unless a setter has replaced them with null.
 */
package com.xxl.job.admin.core.model;

/**
 * A warning way: who keeps it, its order, and where warnings go (a mail address and/or a DingTalk
 * robot's access token).
 */
public class XxlJobWarn {

    private int id;
    private String author;
    /**
     * Boxed, so a way with no order holds null rather than 0.
     */
    private Integer order;
    /**
     * Created up front so the nested address can be read or set without a null check;
     * setMail(null) would undo that.
     */
    private Mail mail = new Mail();
    private DingTalk dingTalk = new DingTalk();

    /**
     * Static so that it can be created without an XxlJobWarn instance, as a reflective binder or
     * mapper needs.
     */
    public static class Mail {
        private String addr;

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }
    }

    /**
     * Static for the same reason as Mail; it holds only the robot's access token.
     */
    public static class DingTalk {
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Mail getMail() {
        return mail;
    }

    public void setMail(Mail mail) {
        this.mail = mail;
    }

    public DingTalk getDingTalk() {
        return dingTalk;
    }

    public void setDingTalk(DingTalk dingTalk) {
        this.dingTalk = dingTalk;
    }
}
