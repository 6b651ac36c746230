/*
 * Holds the base URL that ApiManager's Retrofit client resolves request paths against.
 */
package com.quarero.carnet.m.main.avn.config;

public class BaseConfig {
    public static final String HOST_VG = "http://vg2.example";
}
