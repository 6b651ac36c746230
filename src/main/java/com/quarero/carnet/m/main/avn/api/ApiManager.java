/*
 * Singleton that builds one OkHttp client with 60-second timeouts and a Retrofit service based on
 * BaseConfig.HOST_VG, and runs calls asynchronously. Each call goes through execute, which reduces
 * every outcome to either onSuccess or onFailed on the caller's ApiCallback, bracketed by onStart
 * and onStop.
 */
package com.quarero.carnet.m.main.avn.api;

import com.quarero.carnet.m.main.avn.api.bean.Response;
import com.quarero.carnet.m.main.avn.api.bean.SignIn4VehicleRequest;
import com.quarero.carnet.m.main.avn.api.bean.SignIn4VehicleResponse;
import com.quarero.carnet.m.main.avn.config.BaseConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    public static final ApiManager INSTANCE = new ApiManager();

    public Retrofit retrofit;

    public ApiService apiService;

    public OkHttpClient httpClient;
    public static final int TIMEOUT_SECONDS = 60;

    public ApiManager() {
        httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(BaseConfig.HOST_VG)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        apiService = retrofit.create(ApiService.class);
    }

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * onStart runs on the calling thread before the call is queued; the remaining callbacks come
     * later from Retrofit's asynchronous callback.
     */
    public final <T extends Response> void execute(Call<T> call, final ApiCallback<T> callback) {
        callback.onStart();

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> rsp) {
                // Only a 2xx status reaches the body check. The body's own returnSuccess then
                // picks success or failure, and a failing body is itself handed to onFailed.
                if (rsp.isSuccessful()) {
                    T rspBody = rsp.body();
                    if (rspBody.isSuccessful()) {
                        callback.onSuccess(rspBody, false);
                    } else {
                        callback.onFailed(rspBody);
                    }
                } else {
                    // For example, a 404 yields a Response whose returnErrMsg is "HTTP ERROR
                    // CODE:404".
                    callback.onFailed(ApiManager.this.errorResponse("HTTP ERROR CODE:" + rsp.code()));
                }
                callback.onStop();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Network and conversion errors end here; the Throwable is dropped and only a
                // fixed message is reported.
                callback.onFailed(ApiManager.this.errorResponse("HTTP Request error!"));
                callback.onStop();
            }
        });
    }

    public void signIn4Vehicle(SignIn4VehicleRequest request, final ApiCallback<SignIn4VehicleResponse> callback) {
        Call<SignIn4VehicleResponse> call = apiService.signIn4Vehicle(request);
        execute(call, callback);
    }

    /**
     * returnErrCode is left null, so callers see only the message.
     */
    public final Response errorResponse(String errMsg) {
        Response error = new Response();
        error.returnSuccess = false;
        error.returnErrMsg = errMsg;
        return error;
    }
}
