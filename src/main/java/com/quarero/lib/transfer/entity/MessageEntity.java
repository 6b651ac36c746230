package com.quarero.lib.transfer.entity;

/**
 * One queued message: type 0 is text and 1 a file, whose path is the content. head names the
 * sending side ("server" or "client").
 */
public class MessageEntity {
    private int type;
    private String key;
    private String content;
    private String head;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
