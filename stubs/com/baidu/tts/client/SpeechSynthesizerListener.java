package com.baidu.tts.client;

/**
 * Stand-in for the TTS SDK's callback. Per utterance, in order: onSynthesizeStart,
 * onSynthesizeDataArrived (16 kHz 16-bit mono PCM chunks; progress = characters covered),
 * onSynthesizeFinish, onSpeechStart, onSpeechProgressChanged, onSpeechFinish; onError instead
 * when the utterance cannot be synthesized. Called on the synthesizer's worker thread.
 */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
