package com.quarero.avn.filetransfer.control.transfer.protocol;

/**
 * One message of the transfer control link: a type from ConnectConfig and its JSON content.
 */
public class CommunicationData {
    public String type;
    public String content;

    public CommunicationData() {
    }

    public CommunicationData(String type, String content) {
        this.type = type;
        this.content = content;
    }

    @Override
    public String toString() {
        return "CommunicationData{type=" + type + ", content=" + content + "}";
    }
}
