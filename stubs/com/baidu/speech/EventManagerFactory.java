package com.baidu.speech;

import android.content.Context;

/**
 * Stand-in for the speech SDK's factory. Only the recognizer ("asr") is used by the app, so every
 * name gets the plain recognizer stand-in.
 */
public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new AsrEventManager();
    }
}
