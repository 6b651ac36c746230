/*
 * Holds the shared connection flag and the type names that both ends put in a message's type field
 * to tell messages apart.
 */
package com.quarero.avn.filetransfer.control;

/**
 * config of communication
 */
public class ConnectConfig {
    /**
     * Set true and false by ConnectServerManager as sessions open and close.
     */
    public static boolean isServerConnected = false;

    public static final String TYPE_FREE_SPACE = "FreeSpace";
    public static final String TYPE_FILE_LIST = "FileList";
    public static final String TYPE_PERCENTAGE = "Percentage";
    public static final String TYPE_HEARTBEAT = "Heartbeat";
    public static final String TYPE_EXCEPTION = "Exception";
    public static final String TYPE_CANCEL = "Cancel";
}
