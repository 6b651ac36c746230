/*
 * Plain holder for one call log row: when it happened, its direction, the number and a display
 * name.
 */
package com.quarero.avn.phone.bean;

/**
 * 通话记录bin对象
 */
public class CallLogInfo {
    public enum CallType {
        incoming,
        outgoing,
        missed,
        other
    }

    public String callTime;
    public CallType callType;
    public String callNumber;
    public String personName;

}
