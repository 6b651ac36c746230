/*
 * Status fields shared by API response bodies; isSuccessful just reports returnSuccess.
 */
package com.quarero.carnet.m.main.avn.api.bean;

public class Response {
    public boolean returnSuccess;
    public String returnErrCode;
    public String returnErrMsg;

    public boolean isSuccessful() {
        return returnSuccess;
    }
}
