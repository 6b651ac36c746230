/*
 * Retrofit interface for vehicle sign-in: a POST whose request object the Gson converter writes as
 * the JSON body.
 */
package com.quarero.carnet.m.main.avn.api;

import com.quarero.carnet.m.main.avn.api.bean.SignIn4VehicleRequest;
import com.quarero.carnet.m.main.avn.api.bean.SignIn4VehicleResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {
    @POST("/carNet/sc/vg/signIn4Vehicle")
    Call<SignIn4VehicleResponse> signIn4Vehicle(@Body SignIn4VehicleRequest request);
}
