/*
 * Holds the create and query endpoints of the remote speech-to-text task service.
 */
package com.wm.voicetoword.voicetoword;

public class AuthApi {
    /**
     * 百度语音转文字 create query接口
     */
   public static String CREAREVOICE="https://aip.baidubce.com/rpc/2.0/aasr/v1/create";
    public static String QUERYVOICE="https://aip.baidubce.com/rpc/2.0/aasr/v1/query";
}
