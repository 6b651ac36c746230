/*
 * Callback contract for ApiManager.execute: onStart before the call, then onSuccess or onFailed
 * with the result, then onStop.
 */
package com.quarero.carnet.m.main.avn.api;

import com.quarero.carnet.m.main.avn.api.bean.Response;

public abstract class ApiCallback<T extends Response> {
    public abstract void onSuccess(T rsp, boolean cache);

    public void onFailed(Response fail) {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
