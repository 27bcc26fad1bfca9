package com.baidu.aip.asrwakeup3.core.bean;

/**
 * The recognizer's event params as Gson reads them; only best_result is used.
 */
public class SpeechToWordsBean {
    private String best_result;

    public String getBest_result() {
        return best_result;
    }
}
