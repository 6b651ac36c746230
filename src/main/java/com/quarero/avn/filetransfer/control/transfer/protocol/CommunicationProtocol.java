/*
 * Holds the socket constants for transfers: the port number and a four-byte marker used as the
 * communication head.
 */
package com.quarero.avn.filetransfer.control.transfer.protocol;

public class CommunicationProtocol {

    /**
     * socket通信端口
     */
    public static final int PORT = 7200;

    /**
     * socket通信标志
     */
    public static final byte[] COMMUNICATION_HEAD = {(byte) 0xFF, (byte) 0xFE, (byte) 0xFF, (byte) 0xFE};

}
