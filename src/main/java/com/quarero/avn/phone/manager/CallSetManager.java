/*
 * Persists up to MAX_CALL_SETS name-and-number slots in the shared preferences file named by
 * SP_FILE_NAME, one string per slot, keyed by CALL_SET_KEY_PREFIX plus a 1-based index.
 * saveCallSetNumber writes a slot as the name, a ":::" separator, then the number. getCallSet
 * splits that string back into a CallSetInfo, and getAllCallSet gathers the slots in index order.
 */
package com.quarero.avn.phone.manager;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.quarero.avn.phone.bean.CallSetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话设置管理类
 */
public class CallSetManager {
    public final static String SP_FILE_NAME = "carnet";//保存文件名
    public final static String CALL_SET_KEY_PREFIX = "call_set_key";
    public final static int MAX_CALL_SETS = 4;//call设置人员列表数量

    public static List<CallSetInfo> getAllCallSet() {
        List<CallSetInfo> infos = new ArrayList<>();
        for (int i = 0; i < MAX_CALL_SETS; i++) {
            // Slots are 1-based, so list positions 0 to 3 hold slots 1 to 4.
            infos.add(getCallSet(i + 1));
        }
        return infos;
    }

    public static CallSetInfo getCallSet(int index) {
        CallSetInfo info = new CallSetInfo();
        String number = getCallSetNumber(index);
        if (!TextUtils.isEmpty(number)) {
            String[] parts = number.split(":::");
            // Exactly two parts are required, so a name that itself contains the separator splits
            // into more parts and the slot reads back as empty.
            if (parts.length == 2) {
                info.personName = parts[0];
                info.number = parts[1];
                info.isEmpty = false;
                return info;
            }
        }
        info.isEmpty = true;
        return info;
    }

    public static String getCallSetNumber(int index) {
        return SPUtils.getInstance(SP_FILE_NAME).getString(CALL_SET_KEY_PREFIX + index);
    }

    public static void saveCallSetNumber(int index, String personName, String number) {
        if (!TextUtils.isEmpty(personName) && !TextUtils.isEmpty(number)) {
            SPUtils.getInstance(SP_FILE_NAME).put(CALL_SET_KEY_PREFIX + index, personName + ":::" + number);
        } else {
            // A blank name or number clears the slot to an empty string, and getCallSet reads that
            // back as an empty slot.
            SPUtils.getInstance(SP_FILE_NAME).put(CALL_SET_KEY_PREFIX + index, "");
        }
    }
}
