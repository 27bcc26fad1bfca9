/*
 * Turns each synthesizer callback into a short status text carrying the utterance id, plus the
 * progress value or the error where the callback has one. Every callback goes through sendMessage.
 * sendMessage drops the text when no handler was given, so the listener also runs with no screen
 * to report to.
 */
package com.wm.voicetoword.wordtovoice.listener;

import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * Passes each synthesizer event, as text in Message.obj, to the given handler (none when it is
 * null). Screens extend it to act on the audio data.
 */
public class UiMessageListener implements SpeechSynthesizerListener {
    private final Handler mainHandler;

    public UiMessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        sendMessage("准备开始合成,序列号:" + utteranceId);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
        // audioData is ignored here; only the id and progress reach the handler, so a subclass
        // that needs the bytes must override this method.
        sendMessage("合成进度:" + utteranceId + " " + progress);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        sendMessage("合成结束回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        sendMessage("播放开始回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        sendMessage("播放进度:" + utteranceId + " " + progress);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        sendMessage("播放结束回调, 序列号:" + utteranceId);
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        sendMessage("错误发生:" + error + ",序列号:" + utteranceId);
    }

    private void sendMessage(String message) {
        if (mainHandler != null) {
            // Message.obtain takes a pooled message; what stays 0 for every callback, so a
            // receiver can tell these texts apart only by obj.
            Message msg = Message.obtain();
            msg.obj = message;
            mainHandler.sendMessage(msg);
        }
    }
}
