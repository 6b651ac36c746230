/*
 * Holds one saved call-set slot, a name and a number, plus a flag that marks the slot as unbound
 * when the number is blank.
 */
package com.quarero.avn.phone.bean;

import android.text.TextUtils;

public class CallSetInfo {
    public String personName;//人员姓名
    public String number;//人员绑定的手机号码
    public boolean isEmpty;//是否未绑定

    public CallSetInfo(){}

    public CallSetInfo(String personName,String number){
        this.personName = personName;
        this.number = number;
        isEmpty = TextUtils.isEmpty(number);
    }
}
