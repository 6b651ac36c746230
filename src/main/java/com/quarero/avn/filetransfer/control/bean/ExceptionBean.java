/*
 * Carries an error code and description as a JSON payload, converting with Gson in both
 * directions; fromJson prints a parse failure and returns null instead of throwing.
 */
package com.quarero.avn.filetransfer.control.bean;

import com.google.gson.Gson;

public class ExceptionBean {
    public int code;
    public String description;

    /**
     * Gson uses this constructor when it builds an instance.
     */
    public ExceptionBean() {
    }

    public ExceptionBean(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public static ExceptionBean fromJson(String content) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(content, ExceptionBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
