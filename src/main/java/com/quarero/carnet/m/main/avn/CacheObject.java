/*
 * Holds one process-wide record presenter reference in a lazily created singleton: the first
 * getInstance call creates the instance, and later calls return it. The presenter stays null until
 * setPresenter is called, and each later set replaces it.
 */
package com.quarero.carnet.m.main.avn;

import com.quarero.carnet.mr.a.p.IRecordPresenter;

/**
 * Singleton cache holding shared objects such as the record presenter.
 */
public class CacheObject {
    private static CacheObject instance;
    public static String TAG = CacheObject.class.getSimpleName();

    public static CacheObject getInstance() {
        if (instance == null) {
            instance = new CacheObject();
        }
        return instance;
    }

    private IRecordPresenter presenter;


    public IRecordPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(IRecordPresenter presenter) {
        this.presenter = presenter;
    }
}
