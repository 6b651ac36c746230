/*
 * Keeps Frames in arrival order for use between threads, with every method synchronized on the
 * queue; removeHead returns null rather than throwing when the queue is empty.
 */
package com.quarero.carnet.mr.a.jni;

import java.util.LinkedList;

public class FrameQueue {
    private volatile LinkedList<Frame> listData;
    /**
     * Mirrors the list length; each method updates it together with the list.
     */
    private volatile int mSize;

    public FrameQueue() {
        listData = new LinkedList<>();
        mSize = 0;
    }

    public synchronized void addLast(Frame info) {
        listData.addLast(info);
        mSize++;
    }

    public synchronized Frame removeHead() {
        Frame item;
        if (mSize == 0) {
            item = null;
        } else {
            item = listData.removeFirst();
            mSize--;
        }

        return item;
    }

    public synchronized int getCount() {
        return mSize;
    }

    public synchronized void removeAll() {
        if (!listData.isEmpty()) {
            listData.clear();
        }
        mSize = 0;
    }
}
