package com.baidu.speech;

/**
 * Stand-in for the speech SDK's event callback (the SDK is not served; see AsrEventManager).
 * Events arrive on the main thread; params is a JSON text or null, data is a chunk of raw audio.
 */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
