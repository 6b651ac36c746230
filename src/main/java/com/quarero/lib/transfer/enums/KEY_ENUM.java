package com.quarero.lib.transfer.enums;

public enum KEY_ENUM {
    //文本信息
    CAR_MESSAGE,
    //日志信息
    CAR_LOG,
    //签到打卡信息
    CAR_SIGN,
    /*上传广告图片*/
    CAR_AD,

    /*手机给车机发消息等*/
    //向车机上传广告信息
    MOBILE_TO_VT_ADMSG,
    //向车机上传广告图片
    MOBILE_TO_VT_ADFILE,
}
