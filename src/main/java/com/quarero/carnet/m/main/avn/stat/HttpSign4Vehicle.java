/*
 * Sends a stored vehicle sign-in request once connectivity allows. saveData keeps the request JSON
 * in SPUtils. On each connected status, the registered observer reads it back and sends it through
 * ApiManager. Success deletes the stored copy and unregisters; failure keeps it for the next
 * connection. NetworkMgr must be initialized before init.
 */
package com.quarero.carnet.m.main.avn.stat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.quarero.carnet.m.main.avn.api.ApiCallback;
import com.quarero.carnet.m.main.avn.api.ApiManager;
import com.quarero.carnet.m.main.avn.api.bean.Response;
import com.quarero.carnet.m.main.avn.api.bean.SignIn4VehicleRequest;
import com.quarero.carnet.m.main.avn.api.bean.SignIn4VehicleResponse;
import com.quarero.carnet.m.main.avn.network.NetworkMgr;

public class HttpSign4Vehicle implements NetworkMgr.INetworkObserver {
    public static final String TAG = "HttpSign4Vehicle";
    public static final String SIGN4_KEY = "sign4_key";
    public static HttpSign4Vehicle instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new HttpSign4Vehicle();
        }

        // addObserver pushes the current status, so a saved request is sent at once if the device
        // is already connected.
        NetworkMgr.getInstance().addObserver(instance);
    }

    public static void saveData(String data) {
        SPUtils.getInstance().put(SIGN4_KEY, data);
    }

    public final void requestSavedSign4() {
        String data = SPUtils.getInstance().getString(SIGN4_KEY);
        // With nothing saved there is nothing to send, and the observer stays registered.
        if(!TextUtils.isEmpty(data)) {
            getSign4Vehicle(data);
        }
    }

    public static void getSign4Vehicle(String json) {
        Gson gson = new Gson();
        SignIn4VehicleRequest signIn4VehicleRequest = null;
        try {
            signIn4VehicleRequest = gson.fromJson(json, SignIn4VehicleRequest.class);
        } catch(Exception e) {
            // On malformed JSON the exception is logged, and signIn4VehicleRequest is passed on as
            // null.
            Log.e(TAG, "getSign4Vehicle Exception json: " + json);
            e.printStackTrace();
        }

        ApiManager.getInstance().signIn4Vehicle(signIn4VehicleRequest, new ApiCallback<SignIn4VehicleResponse>() {
            @Override
            public void onSuccess(SignIn4VehicleResponse rsp, boolean cache) {
                Log.d(TAG, "getSign4Vehicle: onSuccess");
                // Removes the stored copy even when this call was made directly with other JSON.
                SPUtils.getInstance().remove(SIGN4_KEY);
                HttpSign4Vehicle.unregisterObserver();
            }

            @Override
            public void onFailed(Response fail) {
                // The stored JSON is kept, so the next connected update sends it again.
                Log.d(TAG, "getSign4Vehicle: onFailed errCode: " + fail.returnErrCode + " errMsg: " + fail.returnErrMsg);
            }
        });
    }

    @Override
    public void update(int status) {
        switch (status) {
            case NetworkMgr.NETWORK_3G_4G:
            case NetworkMgr.NETWORK_WIFI:
                requestSavedSign4();
                break;
            default:
                break;
        }
    }

    public static void unregisterObserver() {
        if (instance != null) {
            NetworkMgr.getInstance().deleteObserver(instance);
            instance = null;
        }
    }
}
