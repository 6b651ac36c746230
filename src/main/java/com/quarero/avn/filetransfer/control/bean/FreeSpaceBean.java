package com.quarero.avn.filetransfer.control.bean;

import com.google.gson.Gson;

/**
 * The head unit's answer to a FreeSpace request, in bytes: {"freeSpace":123456}.
 */
public class FreeSpaceBean {
    public long freeSpace;

    public static FreeSpaceBean fromJson(String content) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(content, FreeSpaceBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
