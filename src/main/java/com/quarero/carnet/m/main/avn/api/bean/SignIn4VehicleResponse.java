/*
 * Sign-in response body: the base status fields plus a token string.
 */
package com.quarero.carnet.m.main.avn.api.bean;

public class SignIn4VehicleResponse extends Response {
    public String token;
}
