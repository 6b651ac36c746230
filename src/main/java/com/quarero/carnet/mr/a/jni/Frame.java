/*
 * One queued payload with its valid length, plus optional int parameters and their count.
 */
package com.quarero.carnet.mr.a.jni;

public class Frame {
    public byte[] mData;
    public int mDataSize;
    public int[] mParams;
    public int mParamsSize;
}
