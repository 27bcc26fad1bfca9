package com.baidu.tts.client;

/**
 * Stand-in for the TTS SDK's engine mode; the app uses the online mode.
 */
public enum TtsMode {
    ONLINE
}
