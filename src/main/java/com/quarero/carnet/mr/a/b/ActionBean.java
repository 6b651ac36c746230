/*
 * Models one protocol message of the form "key:value;...", whose action field names an event drawn
 * from the code constants below, with any other text kept as raw parameters. Callers either build
 * a bean from a code and optional parameter text and send toString(), or fill one from a received
 * string with parseString() and read getName().
 */
package com.quarero.carnet.mr.a.b;

public class ActionBean {
    public static final String C_WIFI_ACTION_CONNECT = "CWACO";
    public static final String C_WIFI_ACTION_DISCONNECT = "CWADI";
    public static final String C_WIFI_ACTION_DEVICE_REBROWSE = "CWADR";
    public static final String C_WIFI_ACTION_DEVICE_BT = "CWADB";
    public static final String C_WIFI_ACTION_M_RATE = "CWAMR";
    public static final String C_WIFI_ACTION_M_SCREEN_ON = "CWAMS";
    public static final String C_WIFI_ACTION_AUTH_BEGIN = "CWAAB";
    public static final String C_WIFI_ACTION_AUTH_CANCEL = "CWAAC";
    public static final String C_WIFI_ACTION_SCREEN_BEGIN = "CWASB";
    public static final String C_WIFI_ACTION_SCREEN_END = "CWASE";
    public static final String C_WIFI_ACTION_RECORD_RESET = "CWARR";
    public static final String S_WIFI_STATE_M_SCREEN_ON = "SWSMS";
    public static final String S_WIFI_STATE_AUTH_FAIL = "SWSAF";
    public static final String S_WIFI_STATE_AUTH_SUCCESS = "SWSAS";
    public static final String S_WIFI_STATE_SCREEN_FAIL = "SWSSF";
    public static final String S_WIFI_STATE_SCREEN_SUCCESS = "SWSSS";
    public static final String ALL_WIFI_STATE_PARAMS = "AWSPA";
    public static final String ALL_WIFI_STATE_CONNECTING = "AWSCT";
    public static final String ALL_WIFI_STATE_CONNECTED = "AWSCO";
    public static final String ALL_WIFI_STATE_DISCONNECTED = "AWSDI";
    public static final String ALL_WIFI_STATE_IP_OK = "AWAIO";
    public static final String ALL_WIFI_STATE_IP_FAIL = "AWSIF";
    public static final String ALL_WIFI_STATE_DEVICE_ADD = "AWSDA";
    public static final String ALL_WIFI_STATE_DEVICE_REMOVE = "AWSDR";
    public static final String ALL_WIFI_NONE = "AWNON";
    public static final String C_USB_APK_PREPARE = "CUAPR";
    public static final String C_USB_APK_PREPARED = "CUAPD";
    public static final String C_USB_APK_TRANS_BEGIN = "CUATB";
    public static final String C_USB_APK_TRANS_PERCENT = "CUATP";
    public static final String C_USB_APK_TRANS_FAIL = "CUATF";
    public static final String C_USB_APK_TRANS_END = "CUATE";
    public static final String C_USB_APK_INSTALL_BEGIN = "CUAIB";
    public static final String C_USB_APK_INSTALL_END = "CUAIE";
    public static final String C_USB_APK_INSTALL_FAIL = "CUAIF";
    public static final String C_USB_APK_LAUNCH_BEGIN = "CUALB";
    public static final String C_USB_APK_LAUNCH_END = "CUALE";
    public static final String C_USB_VT_ADB_FAIL = "CUVAF";
    public static final String C_USB_VT_ADB_OK = "CUVAO";
    public static final String C_USB_BIN_PREPARE = "CUBPR";
    public static final String C_USB_BIN_CONNECT = "CUBCO";
    public static final String C_USB_BIN_PARAMS = "CUBPA";
    public static final String C_USB_BIN_RUN_BEGIN = "CUBRB";
    public static final String C_USB_BIN_RUN_END = "CUBRE";
    public static final String C_USB_BIN_FORWARD = "CUBFO";
    public static final String C_USB_DEVICE_NOT_INSERT = "CUDNI";
    public static final String C_USB_DEVICE_ONLINE = "CUDON";
    public static final String C_USB_DEVICE_UNAUTHORIZED = "CUDUN";
    public static final String C_USB_DEVICE_ADD = "CUDAD";
    public static final String C_USB_DEVICE_REMOVED = "CUDRE";

    /**
     * Default code, kept by the no-argument constructor and by parseString when no action entry is
     * found.
     */
    private String mAction = ALL_WIFI_NONE;
    private String mParams;

    public ActionBean() {
        super();
    }

    /**
     * Null parameters make toString emit only the action field.
     */
    public ActionBean(String action) {
        mAction = action;
        mParams = null;
    }

    public ActionBean(String action, String param) {
        mAction = action;
        mParams = param;
    }

    /**
     * Returns the action code, not a display name.
     */
    public String getName() {
        return mAction;
    }

    /**
     * Splits on ';' into entries and each entry on ':'. Entries with fewer than two parts are
     * skipped, and the first entry keyed "action" sets the code and stores the whole input as
     * parameters; later entries are ignored. A value containing ':' keeps only its first segment,
     * so "action:A:B" yields "A". A null argument throws NullPointerException.
     */
    public void parseString(String protoStr) {
        String[] arrays = protoStr.split(";");
        for (int i = 0; i < arrays.length; i++) {
            String[] cmds = arrays[i].split(":");
            if (cmds.length < 2) {
                continue;
            }
            if (cmds[0].equals("action")) {
                mAction = cmds[1];
                // Because the full input is stored, toString after parsing "action:CWACO;x:1"
                // gives "action:CWACO;action:CWACO;x:1".
                mParams = protoStr;
                break;
            }
        }
    }

    @Override
    public String toString() {
        // Parameters are appended with no separator of their own: new ActionBean("CWAMR", "r:30;")
        // gives "action:CWAMR;r:30;".
        String str = "action:" + mAction + ";";
        if (mParams != null) {
            str += mParams;
        }
        return str;
    }
}
