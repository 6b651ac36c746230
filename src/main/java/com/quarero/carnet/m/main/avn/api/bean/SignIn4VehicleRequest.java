/*
 * Request body for the vehicle sign-in call; Gson writes each public field under its own name and
 * omits fields left null.
 */
package com.quarero.carnet.m.main.avn.api.bean;

public class SignIn4VehicleRequest {
    public String identificationCode;
    public String solutionProvider;
    public String manufacturer;
    public String avnModuleType;
    public String avnOsType;
    public String avnCid;
    public String icChip;
    public String apkVersion;
    public String oldDeviceSeriesNo;
    public String newDeviceSeriesNo;
    public String imsi;
}
