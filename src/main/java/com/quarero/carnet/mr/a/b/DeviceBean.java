/*
 * Plain holder of device strings; toString joins mName, mIp, mSdk, mManu, mModel and mOther with
 * spaces, omitting mPort, and null fields print as "null".
 */
package com.quarero.carnet.mr.a.b;

public class DeviceBean {
    public String mName;
    public String mSdk;
    public String mManu;
    public String mModel;
    public String mOther;
    public String mIp;
    public String mPort;

    public DeviceBean() {
        super();
    }

    @Override
    public String toString() {
        return mName + " " + mIp + " " + mSdk + " " + mManu + " " + mModel + " " + mOther;
    }
}
