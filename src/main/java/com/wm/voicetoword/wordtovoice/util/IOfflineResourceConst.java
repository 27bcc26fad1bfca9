package com.wm.voicetoword.wordtovoice.util;

import com.baidu.tts.client.TtsMode;

/**
 * The synthesizer's mode and the names of its offline model files (read only in an offline
 * mode), with the parameter that carries the serial number.
 */
public interface IOfflineResourceConst {
    TtsMode DEFAULT_SDK_TTS_MODE = TtsMode.ONLINE;

    String TEXT_MODEL = "bd_etts_text.dat";

    String VOICE_MALE_MODEL = "bd_etts_speech_male.dat";

    String PARAM_SN_NAME = "sn";
}
