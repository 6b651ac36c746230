/*
 * String key constants shared by the phone screens.
 */
package com.quarero.avn.phone;

public class PhoneConstants {
    public static final String SELECT_ORDER = "order";
    public static final String EDIT_MODE = "edit_mode";
    public static final String CALL_SET_NAME = "call_set_name";
    public static final String CALL_SET_NUMBER = "call_set_number";
}
