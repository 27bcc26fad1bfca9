package com.baidu.tts.chainofresponsibility.logger;

/**
 * Stand-in for the TTS SDK's log switch; the synthesizer stand-in logs only when it is on.
 */
public class LoggerProxy {
    private static volatile boolean printable;

    public static void printable(boolean on) {
        printable = on;
    }

    public static boolean isPrintable() {
        return printable;
    }
}
