/*
 * Builds ffmpeg argument arrays for audio jobs and runs them through the FFmpeg library. The jobs
 * cover cropping with speed, volume and fades, format conversion, pulling audio out of video,
 * delaying, mixing, cutting and joining, splitting channels, and drawing waveform images. Each
 * public operation assembles a String[] from its parameters and the fields the Builder copied in.
 * It then calls setupFfmpeg, which loads the binary and runs the command only from the
 * load-success callback. Progress and results reach the caller through one listener field per
 * operation family. Those fields are read when a callback fires, not when the job starts. Times
 * arrive in milliseconds and are divided into seconds for ffmpeg.
 */
package com.wm.voicetoword.bulider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.tracker.Tracker;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.wm.voicetoword.R;
import com.wm.voicetoword.bean.FadeConfigure;
import com.wm.voicetoword.utils.FFmpegHelper;
import com.wm.voicetoword.utils.FileUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One instance carries a single editing configuration fixed at construction by the Builder. Of the
 * fields the Builder fills, only outPutMusicPath is reassigned later, by startCropMusic. Each
 * listener slot holds one listener, so a second set call replaces the first for every later
 * callback of that family.
 */
public class EditMusic {

    /**
     * ffmpeg执行状态回调
     */
    public interface ExecuteListener {
        /**
         * Only the private execute method forwards to this listener, and only startCropMusic calls
         * execute, so these callbacks report crop jobs alone.
         */
        void onStart();
        void onProgress(String message);
        void onSuccess(String message);
        void onFailure(String message);
        void onFinish();
    }

    /**
     * Shared by audioFormatWithSuffix, audioFormat, addStartTimeFormat and mixingFormat, so one
     * listener hears all four kinds of job. audioFormatWithSuffix can also raise onFailure from a
     * progress line after killing the process.
     */
    public interface FormatListener {
        void onStart();
        void onProgress(String message);
        void onSuccess(String message);
        void onFailure(String message);
        void onFinish();
    }

    /**
     * Reports the three cut-and-join jobs. The int passed to onSuccess and onFailure tells them
     * apart: 0 for delAudioClipFormat, 1 for delAudioClipEnd and 2 for delAudioMergeFormat.
     */
    public interface DelFormatListener {
        void onStart();
        void onProgress(String message);
        void onSuccess(String message, int type);
        /**
         * The callers pass their copy argument as isNewCmd. For types 0 and 1, isFade receives
         * their isFade argument; for type 2 it is true when a list file drove the concat and false
         * when the filter form was used.
         */
        void onFailure(String message, boolean isNewCmd, boolean isFade, int type);
        void onFinish();
    }

    /**
     * Fed by getIsVideoToAudio, whose probe command writes the input's stream details as ffmpeg
     * output lines; those lines reach this listener through onProgress, onSuccess or onFailure.
     */
    public interface VideoInfoListener {
        void onStart();
        void onProgress(String message);
        void onSuccess(String message);
        void onFailure(String message);
        void onFinish();
    }

    /**
     * Fed by videoToAudioFormat. onFailure echoes the isNewCmd flag the job ran with, so the
     * receiver can tell which of the two command forms failed.
     */
    public interface VideoToAudioListener {
        void onStart();
        void onProgress(String message);
        void onSuccess(String message);
        void onFailure(String message, boolean isNewCmd);
        void onFinish();
    }

    /**
     * Shared by every channel job and both two-input merges. The boolean in onFailure is the job's
     * copy flag, or isWebm for startAmovie and startLeftOrRightMerge.
     */
    public interface StereoListener {
        void onStart();
        void onProgress(String message);
        void onSuccess(String message);
        void onFailure(String message, boolean isNewCmd);
        void onFinish();
    }

    /**
     * Fed only by getAudioWaveImage, which passes each ffmpeg message straight through.
     */
    public interface WaveListener {
        void onStart();

        void onProgress(String message);

        void onSuccess(String message);

        void onFailure(String message);

        void onFinish();
    }

    /**
     * Used by getWavespic. Its calls carry no message, and onFailure is also raised directly when
     * no Activity was supplied.
     */
    public interface WaveSpicListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Stored through setClipAudioListener and returned by getClipAudioListener. Its success and
     * failure calls carry a message plus two flags.
     */
    public interface ClipAudioListener {
        void onStart();

        void onProgress(String message);

        void onSuccess(String message, boolean isNewCmd, boolean isFadeClip);

        void onFailure(String message, boolean isNewCmd, boolean isFadeClip);

        void onFinish();
    }

    public enum EditMusicValue {
        CLIP, VOICE, SPEED, MENU
    }

    /**
     * Reassigned from FFmpeg.getInstance on every setupFfmpeg call and null until the first
     * operation starts; the kill helpers check for null for that reason.
     */
    private FFmpeg mFfmpeg;

    /**
     * Used to show the failure dialog and finished when it is dismissed. startCropMusic returns
     * early and getWavespic fails at once when this is null.
     */
    private Activity activity;

    /**
     * Input for audioFormatWithSuffix, audioFormat and addStartTimeFormat; the other operations
     * take their input path as a parameter.
     */
    private String enterMusicPath;

    /**
     * Output for audioFormatWithSuffix, videoToAudioFormat, addStartTimeFormat and mixingFormat.
     * startCropMusic overwrites it with its own argument.
     */
    private String outPutMusicPath;

    /**
     * Milliseconds. In startCropMusic it becomes the -ss seek after division by speed and 1000.
     */
    private float startTime;

    /**
     * Milliseconds. startCropMusic passes it to -t, so it is used as a length measured from
     * startTime, not as an absolute end point.
     */
    private float endTime;

    private float duration;

    /**
     * Volume percent. 100 means unchanged; any other value becomes a volume filter of voice/100,
     * so 80 gives volume=0.80.
     */
    private int voice;

    /**
     * Tempo factor handed to atempo. Exactly 1.0f means unchanged; any other value switches the
     * crop and cut jobs to the filtered command form.
     */
    private float speed;

    /**
     * Delay in milliseconds that addStartTimeFormat writes into adelay for two channels, for
     * example adelay=500|500.
     */
    private int addTime;

    /**
     * Fade-in and fade-out switches and durations, in milliseconds. startCropMusic reads it with
     * no null check, so it must be set on the Builder before a crop.
     */
    private FadeConfigure fadeConfigure;

    /**
     * Replaced in the constructor by the Builder's list; mixingFormat turns each entry into one -i
     * input.
     */
    private List<String> mixingInputList = new ArrayList<>();

    private boolean isSpeed = true;

    /**
     * Copies every Builder value into this instance. The mixing list is assigned by reference, so
     * later changes to the caller's list show up in mixingFormat.
     */
    public EditMusic(Builder builder) {
        this.activity = builder.activity;
        this.enterMusicPath = builder.enterMusicPath;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.duration = builder.duration;
        this.outPutMusicPath = builder.outPutMusicPath;
        this.fadeConfigure = builder.fadeConfigure;
        this.voice = builder.voice;
        this.speed = builder.speed;
        this.addTime = builder.addTime;
        this.mixingInputList = builder.mixingInputList;
    }

    /**
     * Written by addExecuteListener and read each time execute forwards a callback.
     */
    private ExecuteListener executeListener;

    public ExecuteListener getExecuteListener() {
        return executeListener;
    }

    /**
     * Runs before every command. It fetches the library instance, loads the binary, and calls the
     * init listener only from onSuccess. If loading reports onFailure, only a log line is written,
     * so the job's command never runs and its listener hears nothing.
     */
    private void setupFfmpeg(Context context, final FfmpegInitListener ffmpegInitListener) {
        mFfmpeg = FFmpeg.getInstance(context);
        try {
            mFfmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.d("FFmpeg", "onStart: ");
                }

                @Override
                public void onFailure() {
                    Log.d("FFmpeg", "onFailure: ");
                }

                @Override
                public void onSuccess() {
                    // The command for the current job is started here, after the binary has
                    // loaded, which is why each operation wraps its execute call in an
                    // FfmpegInitListener.
                    if (ffmpegInitListener != null) {
                        ffmpegInitListener.onSuccess();
                    }
                    Log.d("FFmpeg", "onSuccess: ");
                }

                @Override
                public void onFinish() {
                    Log.d("FFmpeg", "onFinish: ");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // A device that cannot run the binary gets a blocking alert whose button finishes the
            // Activity.
            showFinalAlert((context.getString(R.string.device_not_ffmpeg)));
        }
    }

    /**
     * Needs a non-null activity to build the dialog. setCancelable(false) leaves OK as the only
     * way out, and OK closes the Activity.
     */
    private void showFinalAlert(CharSequence message) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getText(R.string.alert_title_failure))
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records the click with Tracker before the Activity is finished.
                        Tracker.onClick(dialog, which);
                        activity.finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * 裁剪指定范围音频
     *
     * @param context
     */
    public void startCropMusic(Context context, final String enterPath, final String outPutMusicPath, boolean copy) {

        // Returns silently on any null among activity, enterPath and outPutMusicPath. No listener
        // is told.
        if (activity == null || enterPath == null || outPutMusicPath == null) {
            return;
        }
        // Stored so that later jobs using the outPutMusicPath field write to this crop's output.
        this.outPutMusicPath = outPutMusicPath;
        String[] cmd;
        String sound = "";
        boolean isNewCmd = false;
        // Builds the shared filter prefix. Any change of volume or tempo sets isNewCmd, and then
        // every branch below uses the speed-scaled -ss and -t and applies the prefix through -af.
        if (voice != 100 || speed != 1.0f) {
            isNewCmd = true;
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            if (voice != 100 && speed != 1.0f) {
                // Tempo comes first and volume second. For example voice 150 and speed 1.25 give
                // "atempo=1.25,volume=1.50", while voice 100 and speed 0.5 give "atempo=0.5".
                sound = "atempo=" + speed + ",volume=" + df.format((float) voice / 100);
            } else {
                if (voice != 100 && speed == 1.0f) {
                    sound = "volume=" + df.format((float) voice / 100);
                } else {
                    sound = "atempo=" + speed;
                }
            }
        }
        // Five cases are chosen here: fade in only, fade out only, both, neither with copy set,
        // and neither without copy. The last case splits again on whether the file suffix allows
        // stream copy.
        if (fadeConfigure.isFadeIn() && !fadeConfigure.isFadeOut()) {
            if (isNewCmd) {
                // The seek and the length are divided by speed before the millisecond-to-second
                // step. With startTime 4000, endTime 6000 and speed 2, this gives -ss 2.0 and -t
                // 3.0, and the fade-in starts at 2.0 seconds for fadeIn/1000 seconds.
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-ss",
                        startTime / speed / 1000.0 + "",
                        "-t",
                        endTime / speed / 1000.0 + "",
                        "-af",
                        //淡入 in st=开始时间/speed d=渐变时长
                        sound + ",afade=t=in:st=" + startTime / speed / 1000.0 + ":d=" + fadeConfigure.getFadeInDuration() / 1000.0,
                        "-write_xing",
                        "0",
                        outPutMusicPath
                };
            } else {
                // With no tempo or volume change, -af precedes -ss and -t. The fade-in starts at
                // the unscaled start, so startTime 2000 with a 500 ms fade gives st=2.0:d=0.5.
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-af",
                        "afade=t=in:st=" + startTime / 1000.0 + ":d=" + fadeConfigure.getFadeInDuration() / 1000.0,
                        "-ss",
                        startTime / 1000.0 + "",
                        "-t",
                        endTime / 1000.0 + "",
                        "-write_xing",
                        "0",
                        outPutMusicPath
                };
            }
        } else if (fadeConfigure.isFadeOut() && !fadeConfigure.isFadeIn()) {
            if (isNewCmd) {
                // The fade-out starts fadeOut milliseconds before the end of the kept span, scaled
                // by speed. With startTime 4000, endTime 6000, fadeOut 1000 and speed 2,
                // st=(4000+6000-1000)/2/1000=4.5.
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-ss",
                        startTime / speed / 1000.0 + "",
                        "-t",
                        endTime / speed / 1000.0 + "",
                        "-af",
                        //淡出 out st=开始时间 d=渐变时长
                        sound + ",afade=t=out:st=" + (startTime + endTime - fadeConfigure.getFadeOutDuration()) / speed / 1000.0 + ":d=" + fadeConfigure.getFadeOutDuration() / 1000.0,
                        "-write_xing",
                        "0",
                        outPutMusicPath
                };
            } else {
                // The same fade-out start without scaling. With startTime 2000, endTime 5000 and
                // fadeOut 1000, st=(2000+4000)/1000=6.0 and d=1.0.
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-af",
                        "afade=t=out:st=" + (startTime + (endTime - fadeConfigure.getFadeOutDuration())) / 1000.0 + ":d=" + fadeConfigure.getFadeOutDuration() / 1000.0,
                        "-ss",
                        startTime / 1000.0 + "",
                        "-t",
                        endTime / 1000.0 + "",
                        "-write_xing",
                        "0",
                        outPutMusicPath
                };
            }
        } else if (fadeConfigure.isFadeIn() && fadeConfigure.isFadeOut()) {
            //同时 使用淡入淡出
            if (isNewCmd) {
                // Chains the tempo and volume prefix, the fade-in and the fade-out into one -af
                // list, each fade timed exactly as in the single-fade branches above.
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-ss",
                        startTime / speed / 1000.0 + "",
                        "-t",
                        endTime / speed / 1000.0 + "",
                        "-af",
                        //淡入,淡出 in st=开始时间/speed d=渐变时长 out st=渐变开始时间/speed d=渐变时长
                        sound + ",afade=t=in:st=" + startTime / speed / 1000.0 + ":d=" + fadeConfigure.getFadeInDuration() / 1000.0 + ",afade=t=out:st=" + ((startTime + endTime - fadeConfigure.getFadeOutDuration()) / speed) / 1000.0 + ":d=" + fadeConfigure.getFadeOutDuration() / 1000.0,
                        "-write_xing",
                        "0",
                        outPutMusicPath
                };
            } else {
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-af",
                        "afade=t=in:st=" + startTime / 1000.0 + ":d=" + fadeConfigure.getFadeInDuration() / 1000.0 + ",afade=t=out:st=" + (startTime + (endTime - fadeConfigure.getFadeOutDuration())) / 1000.0 + ":d=" + fadeConfigure.getFadeOutDuration() / 1000.0,
                        "-ss",
                        startTime / 1000.0 + "",
                        "-t",
                        endTime / 1000.0 + "",
                        "-write_xing",
                        "0",
                        outPutMusicPath
                };
            }
        } else if (copy){
            // Reached when neither fade is on and copy is set. A fade-in of duration 0 at the
            // start time still routes the audio through -af.
            if (isNewCmd) {
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-ss",
                        startTime / speed / 1000.0 + "",
                        "-t",
                        endTime / speed / 1000.0 + "",
                        "-af",
                        //淡入 in st=开始时间/speed d=0
                        sound + ",afade=t=in:st=" + startTime / speed / 1000.0 + ":d=" + 0,
                        "-write_xing",
                        "0",
                        outPutMusicPath
                };
            } else {
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-af",
                        "afade=t=in:st=" + startTime / 1000.0 + ":d=" + 0,
                        "-ss",
                        startTime / 1000.0 + "",
                        "-t",
                        endTime / 1000.0 + "",
                        "-write_xing",
                        "0",
                        outPutMusicPath
                };
            }
        } else {
            // Only this branch consults the file suffix. When canCopyWhenClip accepts it and
            // nothing else changes the audio, the job can use stream copy.
            if (FFmpegHelper.canCopyWhenClip(FileUtil.getSuffix(enterPath))) {
                if (isNewCmd) {
                    cmd = new String[]{
                            "-y",
                            "-i",
                            enterPath,
                            "-ss",
                            startTime / speed / 1000.0 + "",
                            "-t",
                            endTime / speed / 1000.0 + "",
                            "-af",
                            sound,
                            "-write_xing",
                            "0",
                            outPutMusicPath
                    };
                } else {
                    // -c copy writes the cut span without re-encoding. This form is used only when
                    // voice is 100, speed is 1.0, no fade is set and copy is false.
                    cmd = new String[]{
                            "-y",
                            "-i",
                            enterPath,
                            "-ss",
                            startTime / 1000.0 + "",
                            "-t",
                            endTime / 1000.0 + "",
                            "-c",
                            "copy",
                            outPutMusicPath
                    };
                }
            } else {
                if (isNewCmd) {
                    cmd = new String[]{
                            "-y",
                            "-i",
                            enterPath,
                            "-ss",
                            startTime / speed / 1000.0 + "",
                            "-t",
                            endTime / speed / 1000.0 + "",
                            "-af",
                            sound,
                            "-write_xing",
                            "0",
                            outPutMusicPath
                    };
                } else {
                    // A suffix that cannot be stream-copied gets the zero-length fade-in, as in
                    // the copy branch, so its audio is filtered and re-encoded.
                    cmd = new String[]{
                            "-y",
                            "-i",
                            enterPath,
                            "-af",
                            "afade=t=in:st=" + startTime / 1000.0 + ":d=" + 0,
                            "-ss",
                            startTime / 1000.0 + "",
                            "-t",
                            endTime / 1000.0 + "",
                            "-write_xing",
                             "0",
                            outPutMusicPath
                    };
                }
            }
        }

        // The prepared array is captured by the callback and runs through execute, which reports
        // to executeListener.
        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                execute(cmd);
            }
        });
    }

    /**
     * Replaces any previous clip listener.
     */
    public void setClipAudioListener(ClipAudioListener clipAudioListener) {
        this.clipAudioListener = clipAudioListener;
    }

    private ClipAudioListener clipAudioListener;

    public ClipAudioListener getClipAudioListener() {
        return clipAudioListener;
    }

    /**
     * 制作音频波形
     *
     * @param context
     * @param inputPath
     * @param outputPath
     */
    public void getWavespic(Context context, String inputPath, final String outputPath, final WaveSpicListener waveSpicListener) {

        // Fails at once, before any command is built, when the instance has no Activity.
        if (activity == null) {
            waveSpicListener.onFailure();
            return;
        }
        // Mixes the input down to one channel, draws it as a 4000x360 wave picture, and writes a
        // single video frame to outputPath.
        final String cmd[] = {
                "-y",
                "-i",
                inputPath,
                "-filter_complex",
                "aformat=channel_layouts=mono,showwavespic=s=4000x360",
                "-frames:v",
                "1",
                outputPath
        };

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    // Only onSuccess and onFailure are forwarded; start, progress and finish stay
                    // silent for this listener.
                    mFfmpeg.execute(cmd,  new FFmpegExecuteResponseHandler() {

                        @Override
                        public void onSuccess(String message) {
                            if (waveSpicListener != null) {
                                waveSpicListener.onSuccess();

                                Log.i("----->", "onSuccess" + message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {

                        }

                        @Override
                        public void onFailure(String message) {
                            if (waveSpicListener != null) {
                                waveSpicListener.onFailure();
                                Log.i("----->", "onFailure" + message);
                            }
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    // A job already running makes the library refuse this one; the trace is
                    // printed and waveSpicListener receives neither callback.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * One-method callback that setupFfmpeg fires after the binary loads. Every operation hands one
     * in to start its command.
     */
    private interface FfmpegInitListener {
        void onSuccess();
    }

    /**
     * Runs a command and forwards all five library callbacks to executeListener, each after the
     * handler's own super call. A refused start, raised when a job is already running, is only
     * printed.
     */
    private void execute(String cmd[]) {
        try {
            mFfmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (executeListener != null) {
                        executeListener.onStart();
                    }
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    if (executeListener != null) {
                        executeListener.onProgress(message);
                    }
                }

                @Override
                public void onSuccess(String message) {
                    super.onSuccess(message);
                    if (executeListener != null) {
                        executeListener.onSuccess(message);
                    }
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    if (executeListener != null) {
                        executeListener.onFailure(message);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (executeListener != null) {
                        executeListener.onFinish();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the single listener slot. Because execute reads the field when each callback fires,
     * a listener set after startCropMusic still hears the later events.
     */
    public void addExecuteListener(ExecuteListener executeListener) {
        this.executeListener = executeListener;
    }

    /**
     * 取消裁剪音频
     */
    public void cancelCrop(final String inputPath) {
        // Stops any running job first, so that the job is not still writing the files that are
        // deleted next.
        if (mFfmpeg != null && mFfmpeg.isFFmpegCommandRunning()) {
            mFfmpeg.killRunningProcesses();
        }
        // Builds the cache temp names from the input's suffix, so these deletes only hit temp
        // files that share the input's suffix.
        String suffix = FileUtil.getSuffix(inputPath);
        //删除裁剪的tmp文件
        File file = new File(FileUtil.getDiskCacheDir() + "/clipTmpe" + suffix);
        if (file.exists()) {
            file.delete();
        }
        //删除合成的tmp文件
        File file1 = new File(FileUtil.getDiskCacheDir() + "/outVoice" + suffix);
        if (file1.exists()) {
            file1.delete();
        }

        // Also deletes the file at inputPath itself, so callers must pass a path they are prepared
        // to lose. Only the result of this delete is logged.
        File file2 = new File(inputPath);
        if (file2.isFile() && file2.exists()) {
            if (file2.delete()) {
                Log.d("setOnCancelListener", "取消操作时,删除临时文件成功");
            } else {
                Log.d("setOnCancelListener", "取消操作时,删除临时文件失败");
            }
        }

    }


    /**
     * One slot shared by the four FormatListener jobs. Starting one of them while another runs
     * sends both sets of callbacks to whichever listener is set.
     */
    private FormatListener formatListener;

    public void setFormatListener(FormatListener formatListener) {
        this.formatListener = formatListener;
    }

    public FormatListener getFormatListener() {
        return formatListener;
    }

    /**
     * 音频转换格式
     *
     * @param context
     * @param to      转换音频格式类型
     */
    public void audioFormatWithSuffix(Context context, String to) {
        // Here `to` only selects the command; input and output come from the Builder fields
        // enterMusicPath and outPutMusicPath. The comparison ignores case, so "WMA" also takes the
        // wmav2 branch.
        ArrayList<String> cmd_list = new ArrayList<>();
        // After -i, -acodec wmav2 selects the encoder for the output.
        if ("wma".equalsIgnoreCase(to)) {
            cmd_list.addAll(Arrays.asList(
                    "-y",
                    "-i",
                    enterMusicPath,
                    "-acodec",
                    "wmav2",
                    outPutMusicPath));
        } else {
            // For every other target, ffmpeg picks the encoder from the output path's extension.
            // -write_xing 0 tells the MP3 muxer to leave out its Xing/Info header.
            cmd_list.addAll(Arrays.asList(
                    "-y",
                    "-i",
                    enterMusicPath,
                    "-write_xing",
                     "0",
                    outPutMusicPath));
        }
        String[] cmd = cmd_list.toArray(new String[0]);

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (formatListener != null) {
                                formatListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (formatListener != null) {
                                // A progress line containing this text is treated as a failure:
                                // the running process is killed and formatListener.onFailure
                                // receives that line.
                                if (!TextUtils.isEmpty(message) && message.contains("Application provided invalid")) {
                                    killAudioFormat();
                                    formatListener.onFailure(message);
                                } else {
                                    formatListener.onProgress(message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (formatListener != null) {
                                formatListener.onFailure(message);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (formatListener != null) {
                                formatListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (formatListener != null) {
                                formatListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private VideoInfoListener videoInfoListener;

    public void setVideoInfoListener(VideoInfoListener videoInfoListener) {
        this.videoInfoListener = videoInfoListener;
    }

    public VideoInfoListener getVideoInfoListener() {
        return videoInfoListener;
    }

    /**
     * Passes only an input and no output. ffmpeg then prints the input's stream details and
     * converts nothing, and those lines reach videoInfoListener.
     */
    public void getIsVideoToAudio(Context context, String enterPath) {
        final String cmd[] = new String[]{
                "-i",
                enterPath
        };

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

                        @Override
                        public void onSuccess(String message) {
                            if (videoInfoListener != null) {
                                videoInfoListener.onSuccess(message);
                                Log.i("----->", "onSuccess");
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (videoInfoListener != null) {
                                videoInfoListener.onProgress(message);
                                Log.i("----->", "progress : " + message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (videoInfoListener != null) {
                                videoInfoListener.onFailure(message);
                                Log.i("----->", "onFailure");
                            }
                        }

                        @Override
                        public void onStart() {
                            if (videoInfoListener != null) {
                                videoInfoListener.onStart();
                                Log.i("----->", "onStart");
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (videoInfoListener != null) {
                                videoInfoListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    // Handle if FFmpeg is already running
                    e.printStackTrace();
                }
            }
        });
    }

    private VideoToAudioListener videoToAudioListener;

    public void setVideoToAudioListener(VideoToAudioListener videoToAudioListener) {
        this.videoToAudioListener = videoToAudioListener;
    }

    public VideoToAudioListener getVideoToAudioListener() {
        return videoToAudioListener;
    }


    /**
     * Writes to the outPutMusicPath field. isNewCmd chooses between copying the audio stream and
     * re-encoding it, and is handed back in onFailure.
     */
    public void videoToAudioFormat(Context context, String enterPath, final boolean isNewCmd) {
        String useAudioEncoder = "copy";
        final String cmd[];
        if (isNewCmd) {
            // -vn drops any video stream and -acodec copy keeps the audio bytes as they are, so
            // the output container must accept the source's audio codec.
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-acodec",
                    useAudioEncoder,
                    "-vn",
                    outPutMusicPath};
        } else {
            // Re-encodes with the encoder implied by the output extension, and without the MP3
            // Xing header.
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-write_xing",
                     "0",
                    outPutMusicPath};
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (videoToAudioListener != null) {
                                videoToAudioListener.onSuccess(message);
                                Log.i("----->", "onSuccess");
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (videoToAudioListener != null) {
                                videoToAudioListener.onProgress(message);
                                Log.i("----->", "progress : " + message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (videoToAudioListener != null) {
                                videoToAudioListener.onFailure(message, isNewCmd);
                                Log.i("----->", "onFailure");
                            }
                        }

                        @Override
                        public void onStart() {
                            if (videoToAudioListener != null) {
                                videoToAudioListener.onStart();
                                Log.i("----->", "onStart");
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (videoToAudioListener != null) {
                                videoToAudioListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    // Handle if FFmpeg is already running
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 音频转换格式
     *
     * @param context
     */
    public void audioFormat(Context context, String to) {
        // Unlike audioFormatWithSuffix, `to` is the output path itself. The input is still the
        // enterMusicPath field, and results go to formatListener.
        final String cmd[] = {
                "-y",
                "-i",
                enterMusicPath,
                "-write_xing",
                 "0",
                to
        };


        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (formatListener != null) {
                                formatListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (formatListener != null) {
                                formatListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (formatListener != null) {
                                formatListener.onFailure(message);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (formatListener != null) {
                                formatListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (formatListener != null) {
                                formatListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 取消音频转换
     */
    public void killAudioFormat() {
        // Stops whatever job is running. The progress checks in audioFormatWithSuffix,
        // delAudioClipFormat and delAudioClipEnd call it when they detect the invalid-input
        // message.
        if (mFfmpeg != null && mFfmpeg.isFFmpegCommandRunning()) {
            mFfmpeg.killRunningProcesses();
        }
    }


    /**
     * Stops any running job, then deletes each listed path that exists; missing paths are skipped.
     */
    public void cancelAudioFormat(List<String> inputPathList) {
        if (mFfmpeg != null && mFfmpeg.isFFmpegCommandRunning()) {
            mFfmpeg.killRunningProcesses();
        }
        for (int i = 0; i < inputPathList.size(); i++) {
            final File file = new File(inputPathList.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 调整音量并在开头添加延时
     *
     * @param context
     * @param volume
     */
    public void addStartTimeFormat(Context context, int volume) {
        // Three cases: volume and delay together, volume only, and anything else, which is delay
        // only. Volume 100 with addTime 0 still takes the delay branch.
        final String cmd[];
        if (volume != 100 && addTime != 0) {
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            // volume*0.01 is formatted to two decimals, so 80 gives "volume=0.80" and 125 gives
            // "volume=1.25".
            String volumeVal = "volume=" + df.format((float) (volume * 0.01));
            String time = "adelay=" + addTime + "|" + addTime + ",volume=" + volumeVal;
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterMusicPath,
                    "-filter_complex",
                    time,
                    "-write_xing",
                     "0",
                    outPutMusicPath};
        } else if (volume != 100){
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            String volumeVal = "volume=" + df.format((float) (volume * 0.01));
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterMusicPath,
                    "-af",
                    volumeVal,
                    "-write_xing",
                     "0",
                    outPutMusicPath};
        } else {
            // Applies the delay to two channels through -filter_complex. With volume 100 and
            // addTime 0 the filter is adelay=0|0.
            String time = "adelay=" + addTime + "|" + addTime;
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterMusicPath,
                    "-filter_complex",
                    time,
                    "-write_xing",
                     "0",
                    outPutMusicPath};
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (formatListener != null) {
                                formatListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (formatListener != null) {
                                formatListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (formatListener != null) {
                                formatListener.onFailure(message);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (formatListener != null) {
                                formatListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (formatListener != null) {
                                formatListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 混音合成
     */
    public void mixingFormat(Context context) {
        // Interleaves "-i" with the inputs: even slots hold "-i", and odd slot j holds entry
        // (j+1)/2-1. For [a, b, c] this gives -i a -i b -i c.
        String cmd_1[] = new String[mixingInputList.size() * 2];
        for (int j = 0; j < mixingInputList.size() * 2; j++) {
            if (j % 2 == 0) {
                cmd_1[j] = "-i";
            } else {
                cmd_1[j] = mixingInputList.get((j + 1) / 2 - 1);
            }
        }
        // amix takes its input count from the list size. duration=first sets the output length to
        // that of the first input, and dropout_transition=2 is the seconds over which volume is
        // renormalised when an input ends.
        String cmd_2[] = {
                "-filter_complex",
                "amix=inputs=" + mixingInputList.size() + ":duration=first:dropout_transition=2",
                "-write_xing",
                 "0",
                outPutMusicPath
        };

        // The inputs come first and the filter, options and output after them, because the output
        // path has to be the last argument.
        final String[] cmd = concat(cmd_1, cmd_2);

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (formatListener != null) {
                                formatListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (formatListener != null) {
                                formatListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (formatListener != null) {
                                formatListener.onFailure(message);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (formatListener != null) {
                                formatListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (formatListener != null) {
                                formatListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 取消混音合成
     */
    public void cancelMixingFormat(final String outPutPath) {
        // Checks for null before asking whether a job is running, so it is safe to call before any
        // operation has started. It then deletes the partial output.
        if (mFfmpeg != null && mFfmpeg.isFFmpegCommandRunning()) {
            mFfmpeg.killRunningProcesses();
        }
        final File tmpeFile = new File(outPutPath);
        if (tmpeFile.exists()) {
            tmpeFile.delete();
        }
    }

    /**
     * Unlike the overload above, mFfmpeg is dereferenced directly, so an operation must have run
     * setupFfmpeg on this instance before this is called.
     */
    public void cancelMixingFormat(List<String> inputPathList) {
        if (mFfmpeg.isFFmpegCommandRunning()) {
            mFfmpeg.killRunningProcesses();
        }
        for (int i = 0; i < inputPathList.size(); i++) {
            final File file = new File(inputPathList.get(i));
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns a new array holding A followed by B; lengths 4 and 5 give a 9-element result with B
     * starting at index 4.
     */
    private String[] concat(String[] A, String[] B) {
        String[] C = new String[A.length + B.length];
        System.arraycopy(A, 0, C, 0, A.length);
        System.arraycopy(B, 0, C, A.length, B.length);
        return C;
    }

    private DelFormatListener delFormatListener;

    public void setDelFormatListener(DelFormatListener delFormatListener) {
        this.delFormatListener = delFormatListener;
    }

    /**
     * 截取音频
     *
     * @param context
     * @param enterPath
     * @param clipLength
     * @param copy
     */
    public void delAudioClipFormat(Context context, String enterPath, float clipLength, String outFileName, final boolean copy, final boolean isFade) {

        // Same tempo and volume prefix as in startCropMusic. Any change sets isNewCmd, and that
        // form never uses stream copy.
        String sound = "";
        boolean isNewCmd = false;
        if (voice != 100 || speed != 1.0f) {
            isNewCmd = true;
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            if (voice != 100 && speed != 1.0f) {
                sound = "atempo=" + speed + ",volume=" + df.format((float) voice / 100);
            } else {
                if (voice != 100 && speed == 1.0f) {
                    sound = "volume=" + df.format((float) voice / 100);
                } else {
                    sound = "atempo=" + speed;
                }
            }

        }
        // There is no -ss, so -t keeps the first clipLength milliseconds of the input; clipLength
        // 4000 gives -t 4.0. The zero-length fade starts at 0, the first kept sample.
        final String cmd[];
        // With tempo or volume changed, isFade only decides whether a zero-length fade-in at 0 is
        // appended after the prefix.
        if (isNewCmd) {
            if (isFade) {
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-t",
                        clipLength * .001 + "",
                        "-af",
                        //淡入 in st=0 d=0
                        sound + ",afade=t=in:st=" + 0 + ":d=" + 0,
                        "-write_xing",
                        "0",
                        outFileName
                };
            } else {
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-t",
                        clipLength * .001 + "",
                        "-af",
                        sound,
                        "-write_xing",
                         "0",
                        outFileName
                };
            }
        } else {
            // Without tempo or volume changes, copy adds -c copy. In the isFade case this -c copy
            // sits next to the -af fade.
            if (copy) {
                if (isFade) {
                    cmd = new String[]{
                            "-y",
                            "-i",
                            enterPath,
                            "-t",
                            clipLength * .001 + "",
                            "-af",
                            //淡入 in st=0 d=0
                            "afade=t=in:st=" + 0 + ":d=" + 0,
                            "-c",
                            "copy",
                            outFileName
                    };
                } else {
                    cmd = new String[]{
                            "-y",
                            "-i",
                            enterPath,
                            "-t",
                            clipLength * .001 + "",
                            "-c",
                            "copy",
                            outFileName
                    };
                }
            } else {
                if (isFade) {
                    cmd = new String[]{
                            "-y",
                            "-i",
                            enterPath,
                            "-t",
                            clipLength * .001 + "",
                            "-af",
                            //淡入 in st=0 d=0
                            "afade=t=in:st=" + 0 + ":d=" + 0,
                            "-write_xing",
                             "0",
                            outFileName
                    };
                } else {
                    cmd = new String[]{
                            "-y",
                            "-i",
                            enterPath,
                            "-t",
                            clipLength * .001 + "",
                            "-write_xing",
                             "0",
                            outFileName
                    };
                }
            }
        }

        // Joins the arguments with spaces only for the log; the array itself is what gets
        // executed.
        StringBuffer cmdBuff = new StringBuffer();
        for (int i = 0; i < cmd.length; i++) {
            cmdBuff.append(cmd[i]);
            cmdBuff.append(" ");
        }
        Log.i("-----> cmd :", cmdBuff.toString());
        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (delFormatListener != null) {
                                // Type 0 marks this result as coming from delAudioClipFormat.
                                delFormatListener.onSuccess(message, 0);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (delFormatListener != null) {
                                if (!TextUtils.isEmpty(message) && message.contains("Application provided invalid")) {
                                    killAudioFormat();
                                    // The copy flag goes into the isNewCmd slot, together with
                                    // isFade and type 0, so the receiver knows which variant
                                    // failed.
                                    delFormatListener.onFailure(message, copy, isFade, 0);
                                } else {
                                    delFormatListener.onProgress(message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (delFormatListener != null) {
                                delFormatListener.onFailure(message, copy, isFade, 0);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (delFormatListener != null) {
                                delFormatListener.onStart();
                            }
                        }

                        // This handler is left empty, so delFormatListener.onFinish is never
                        // called for type 0 jobs.
                        @Override
                        public void onFinish() {

                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除结尾处音频
     *
     * @param context
     * @param enterPath
     * @param startTime
     * @param endTime
     * @param outPutMusicPath
     * @param copy
     * @param isFade
     */
    public void delAudioClipEnd(Context context, String enterPath, float startTime, float endTime, String outPutMusicPath, final boolean copy, final boolean isFade) {

        // Same tempo and volume prefix as the other cut methods. Here the speed does not rescale
        // the times that follow.
        String sound = "";
        boolean isNewCmd = false;
        if (voice != 100 || speed != 1.0f) {
            isNewCmd = true;
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            if (voice != 100 && speed != 1.0f) {
                sound = "atempo=" + speed + ",volume=" + df.format((float) voice / 100);
            } else {
                if (voice != 100 && speed == 1.0f) {
                    sound = "volume=" + df.format((float) voice / 100);
                } else {
                    sound = "atempo=" + speed;
                }
            }

        }
        FileUtil.getSuffix(enterPath);
        final String cmd[];
        // -ss and -to are absolute positions in seconds. startTime 3000 and endTime 8000 keep the
        // span from 3 s to 8 s, about 5 seconds of audio.
        if (isNewCmd) {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-ss",
                    startTime * 0.001 + "",
                    "-to",
                    endTime * 0.001 + "",
                    "-af",
                    sound,
                    "-write_xing",
                     "0",
                    outPutMusicPath
            };
        } else {
            // Stream copy applies only when nothing else changes the audio; otherwise the span is
            // re-encoded without the Xing header.
            if (copy) {
                cmd = new String[]{
                        "-y",
                        "-i",
                        enterPath,
                        "-ss",
                        startTime * 0.001 + "",
                        "-to",
                        endTime * 0.001 + "",
                        "-c",
                        "copy",
                        outPutMusicPath};
            } else {
                cmd = new String[]{"-y",
                        "-i",
                        enterPath,
                        "-ss",
                        startTime * 0.001 + "",
                        "-to",
                        endTime * 0.001 + "",
                        "-write_xing",
                         "0",
                        outPutMusicPath};
            }
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

                        @Override
                        public void onSuccess(String message) {
                            if (delFormatListener != null) {
                                // Type 1 marks this result as coming from delAudioClipEnd.
                                delFormatListener.onSuccess(message, 1);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (delFormatListener != null) {
                                if (!TextUtils.isEmpty(message) && message.contains("Application provided invalid")) {
                                    killAudioFormat();
                                    delFormatListener.onFailure(message, copy, isFade, 1);
                                } else {
                                    delFormatListener.onProgress(message);
                                }
                            }

                        }

                        @Override
                        public void onFailure(String message) {
                            Log.v("=====message:", message);
                            if (delFormatListener != null) {
                                delFormatListener.onFailure(message, copy, isFade, 1);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (delFormatListener != null) {
                                delFormatListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (delFormatListener != null) {
                                delFormatListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 音频合并
     *
     * @param context
     * @param aEnterPath  第一段音频
     * @param bEnterPath  第二段音频
     * @param outFileName
     * @param copy
     * @param listFile
     */
    public void delAudioMergeFormat(Context context, String aEnterPath, String bEnterPath, String outFileName, final boolean copy, String listFile) {

        // A null listFile joins exactly the two given inputs through the concat filter. Otherwise
        // the list file drives the concat demuxer, and the two path arguments go unused.
        final String cmd[];
        if (listFile == null) {
            cmd = concatFilterCmd(aEnterPath, bEnterPath, outFileName);
        } else {
            // -f concat reads the inputs named in listFile. -safe 0 lets that list hold any path,
            // not only plain relative names.
            if (copy) {
                cmd = new String[]{"-y",
                        "-f",
                        "concat",
                        "-safe",
                        "0",
                        "-i",
                        listFile,
                        "-c",
                        "copy",
                        outFileName};
            } else {
                cmd = new String[]{
                        "-y",
                        "-f",
                        "concat",
                        "-safe",
                        "0",
                        "-i",
                        listFile,
                        "-write_xing",
                         "0",
                        outFileName
                };
            }
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

                        @Override
                        public void onSuccess(String message) {
                            if (delFormatListener != null) {
                                delFormatListener.onSuccess(message, 2);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (delFormatListener != null) {
                                delFormatListener.onProgress(message);
                            }
                            Log.e("onProgress", "" + message);
                        }

                        @Override
                        public void onFailure(String message) {
                            if (delFormatListener != null) {
                                // The isFade slot here reports which command form failed: false
                                // for the two-input filter, true for the list-file demuxer.
                                if (listFile == null) {
                                    delFormatListener.onFailure(message, copy, false, 2);
                                } else {
                                    delFormatListener.onFailure(message, copy, true, 2);
                                }
                            }
                        }

                        @Override
                        public void onStart() {
                            if (delFormatListener != null) {
                                delFormatListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (delFormatListener != null) {
                                delFormatListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes the first stream of each input, [0:0] and [1:0], joins them as n=2 segments with no
     * video and one audio stream, and maps the joined [out] to the output.
     */
    private String[] concatFilterCmd(String aEnterPath, String bEnterPath, String outFileName) {
        String cmd[] = {
                "-y",
                "-i",
                aEnterPath,
                "-i",
                bEnterPath,
                "-filter_complex",
                "[0:0]" + "[1:0]" + "concat" + "=n=" + 2 + ":v=" + 0 + ":a=" + 1 + "[out]", "-map", "[out]", "-write_xing",
                 "0", outFileName};
        return cmd;
    }

    /*------------------------  双声道  ------------------*/

    private StereoListener stereoListener;

    /**
     * One listener serves every channel job and both merge jobs in this instance.
     */
    public void setStereoListener(StereoListener stereoListener) {
        this.stereoListener = stereoListener;
    }

    /**
     * 获取左声道音频
     *
     * @param context
     * @param enterPath
     * @param
     */
    public void getAudioLeft(Context context, String enterPath, String ouptPath, final boolean copy) {

        // Writes the input's first channel, 0.0.0, into output channel one, and fills channel two
        // with silence through -map_channel -1. copy adds -c copy and is also echoed in onFailure.
        final String cmd[];
        if (copy) {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-map_channel",
                    "0.0.0",
                    "-map_channel",
                    "-1",
                    "-c",
                    "copy",
                    ouptPath};
        } else {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-map_channel",
                    "0.0.0",
                    "-map_channel",
                    "-1",
                    "-write_xing",
                    "0",
                    ouptPath
            };
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (stereoListener != null) {
                                stereoListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (stereoListener != null) {
                                stereoListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (stereoListener != null) {
                                stereoListener.onFailure(message, copy);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (stereoListener != null) {
                                stereoListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (stereoListener != null) {
                                stereoListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 音频重新指定声道
     *
     * @param context
     * @param enterPath
     * @param outpuPath
     * @param copy
     */
    public void audioFormatAC(Context context, String enterPath, String outpuPath, final boolean copy) {
        // Re-encodes or copies the input with -ac 2, which sets two output channels; copy picks -c
        // copy over the Xing-free re-encode.
        final String cmd[];
        if (copy) {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-ac",
                    2 + "",
                    "-c",
                    "copy",
                    outpuPath};
        } else {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-ac",
                    2 + "",
                    "-write_xing",
                     "0",
                    outpuPath
            };
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (stereoListener != null) {
                                stereoListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (stereoListener != null) {
                                stereoListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (stereoListener != null) {
                                stereoListener.onFailure(message, copy);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (stereoListener != null) {
                                stereoListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (stereoListener != null) {
                                stereoListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取左右声道音频
     *
     * @param context
     * @param enterPath
     * @param leftPath
     * @param rightPath
     * @param copy
     */
    public void getAudioLeftOrRight(Context context, String enterPath, String leftPath, String rightPath, boolean copy) {

        // Writes two files in one run: leftPath keeps channel 0.0.0 with the second channel
        // silent, and rightPath keeps channel 0.0.1 with the first silent. Here copy only reaches
        // onFailure.
        final String cmd[] = {
                "-y",
                "-i",
                enterPath,
                "-map_channel",
                "0.0.0",
                "-map_channel",
                "-1",
                leftPath,
                "-map_channel",
                "-1",
                "-map_channel",
                "0.0.1",
                rightPath
        };

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (stereoListener != null) {
                                stereoListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (stereoListener != null) {
                                stereoListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (stereoListener != null) {
                                stereoListener.onFailure(message, copy);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (stereoListener != null) {
                                stereoListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (stereoListener != null) {
                                stereoListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取右声道音频
     *
     * @param context
     * @param enterPath
     * @param ouptPath
     * @param copy
     */
    public void getAudioRight(Context context, String enterPath, String ouptPath, final boolean copy) {
        // Mirror of getAudioLeft: the first output channel is silent and the second carries the
        // input's channel 0.0.1.
        final String cmd[];
        if (copy) {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-map_channel",
                    "-1",
                    "-map_channel",
                    "0.0.1",
                    "-c",
                    "copy",
                    ouptPath};
        } else {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-map_channel",
                    "-1",
                    "-map_channel",
                    "0.0.1",
                    ouptPath
            };
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (stereoListener != null) {
                                stereoListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (stereoListener != null) {
                                stereoListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (stereoListener != null) {
                                stereoListener.onFailure(message, copy);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (stereoListener != null) {
                                stereoListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (stereoListener != null) {
                                stereoListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置音频左声道音量
     *
     * @param context
     * @param enterPath
     * @param ouptPath
     * @param percent
     * @param copy
     */
    public void setAudioLeftVolume(Context context, String enterPath, String ouptPath, int percent, final boolean copy) {
        // eval=frame re-evaluates the expression for each audio frame, so the gain ramps over
        // time. Tracing it: t=0 gives 0.2, t=2 gives 0.6, t=4 gives 1.0 and t=6 gives 0.6,
        // repeating every 8 seconds.
        final String cmd[];
        if (copy) {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-af",
                    "volume='if(lt(mod(t,8)/8,0.5),0.2+0.8*mod(2*t,8)/8,1.0-0.8*mod(t-(8/2),8)/(8/2))':eval=frame",
                    "-c",
                    "copy",
                    ouptPath};
        } else {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-af",
                    "volume='if(lt(mod(t,8)/8,0.5),0.2+0.8*mod(2*t,8)/8,1.0-0.8*mod(t-(8/2),8)/(8/2))':eval=frame",
                    ouptPath
            };
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (stereoListener != null) {
                                stereoListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (stereoListener != null) {
                                stereoListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (stereoListener != null) {
                                stereoListener.onFailure(message, copy);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (stereoListener != null) {
                                stereoListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (stereoListener != null) {
                                stereoListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置音频右声道音量
     *
     * @param context
     * @param enterPath
     * @param ouptPath
     * @param percent
     * @param copy
     */
    public void setAudioRightVolume(Context context, String enterPath, String ouptPath, int percent, final boolean copy) {
        // The same 8-second cycle mirrored: t=0 gives 1.0, t=2 gives 0.6, t=4 gives 0.2 and t=6
        // gives 0.6, the reverse of the left-channel curve.
        final String cmd[];
        if (copy) {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-af",
                    "volume='if(lt(mod(t,8)/8,0.5),1.0-0.8*mod(2*t,8)/8,0.2+0.8*mod(t-(8/2),8)/(8/2))':eval=frame",
                    "-c",
                    "copy",
                    ouptPath};
        } else {
            cmd = new String[]{
                    "-y",
                    "-i",
                    enterPath,
                    "-af",
                    "volume='if(lt(mod(t,8)/8,0.5),1.0-0.8*mod(2*t,8)/8,0.2+0.8*mod(t-(8/2),8)/(8/2))':eval=frame",
                    ouptPath
            };
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (stereoListener != null) {
                                stereoListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (stereoListener != null) {
                                stereoListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (stereoListener != null) {
                                stereoListener.onFailure(message, copy);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (stereoListener != null) {
                                stereoListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (stereoListener != null) {
                                stereoListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /*--------------  生成音频 Wave Image ----------------------*/

    private WaveListener waveListener;

    /**
     * Returns the listener that getAudioWaveImage reports to.
     */
    public WaveListener getWaveListener() {
        return waveListener;
    }

    /**
     * Replaces the single waveform listener slot.
     */
    public void setWaveListener(WaveListener waveListener) {
        this.waveListener = waveListener;
    }

    /**
     * 生成音频波形图
     *
     * @param context
     * @param inputPath
     * @param outputPath
     * @param color
     */
    public void getAudioWaveImage(Context context, String inputPath, String outputPath, String color) {

        // Draws a 640x120 mono wave picture. The color string is placed into the filter exactly as
        // given.
        final String cmd[] = {
                "-y",
                "-i",
                inputPath,
                "-filter_complex",
                "aformat=channel_layouts=mono,showwavespic=s=640x120:colors=" + color,
                "-frames:v",
                "1",
                outputPath
        };

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {

                        @Override
                        public void onSuccess(String message) {
                            if (waveListener != null) {
                                waveListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (waveListener != null) {
                                waveListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (waveListener != null) {
                                waveListener.onFailure(message);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (waveListener != null) {
                                waveListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (waveListener != null) {
                                waveListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /*-----------  开始合并  -----------*/
    /**
     * @param context
     * @param aEnterPath
     * @param bEnterPath
     * @param output
     * @param isWebm
     */
    public void startAmovie(Context context, String aEnterPath, String bEnterPath, String output, final boolean isWebm) {

        // Raises the first input's volume by 2 and the second's by 1.9, mixes them into [out], and
        // writes it as two channels. isWebm adds -c copy and is echoed in onFailure.
        final String cmd[];
        if (isWebm) {
            cmd = new String[]{"-y",
                    "-i",
                    aEnterPath,
                    "-i",
                    bEnterPath,
                    "-filter_complex",
                    "[0:a]volume=2[a0];[1:a]volume=1.9[a1];[a0][a1]amix=inputs=2[out]",
                    "-map",
                    "[out]",
                    "-ac",
                    "2",
                    "-c",
                    "copy",
                    output
            };
        } else {
            cmd = new String[]{
                    "-y",
                    "-i",
                    aEnterPath,
                    "-i",
                    bEnterPath,
                    "-filter_complex",
                    "[0:a]volume=2[a0];[1:a]volume=1.9[a1];[a0][a1]amix=inputs=2[out]",
                    "-map",
                    "[out]",
                    "-ac",
                    "2",
                    output
            };
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (stereoListener != null) {
                                stereoListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (stereoListener != null) {
                                stereoListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (stereoListener != null) {
                                // isWebm fills the boolean slot of onFailure, which other
                                // StereoListener jobs use for their copy flag.
                                stereoListener.onFailure(message, isWebm);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (stereoListener != null) {
                                stereoListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (stereoListener != null) {
                                stereoListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param context
     * @param aEnterPath
     * @param bEnterPath
     * @param output
     * @param isWebm
     */
    public void startLeftOrRightMerge(Context context, String aEnterPath, String bEnterPath, String output, final boolean isWebm) {

        // Uses the same gain, mix and two-channel filter graph as startAmovie, but its argument
        // list does not start with -y.
        final String cmd[];
        if (isWebm) {
            cmd = new String[]{
                    "-i",
                    aEnterPath,
                    "-i",
                    bEnterPath,
                    "-filter_complex",
                    "[0:a]volume=2[a0];[1:a]volume=1.9[a1];[a0][a1]amix=inputs=2[out]",
                    "-map",
                    "[out]",
                    "-ac",
                    "2",
                    "-c",
                    "copy",
                    output
            };
        } else {
            cmd = new String[]{"-i",
                    aEnterPath,
                    "-i",
                    bEnterPath,
                    "-filter_complex",
                    "[0:a]volume=2[a0];[1:a]volume=1.9[a1];[a0][a1]amix=inputs=2[out]",
                    "-map",
                    "[out]",
                    "-ac",
                    "2",
                    output
            };
        }

        setupFfmpeg(context, new FfmpegInitListener() {
            @Override
            public void onSuccess() {
                try {
                    mFfmpeg.execute(cmd, new FFmpegExecuteResponseHandler() {
                        @Override
                        public void onSuccess(String message) {
                            if (stereoListener != null) {
                                stereoListener.onSuccess(message);
                            }
                        }

                        @Override
                        public void onProgress(String message) {
                            if (stereoListener != null) {
                                stereoListener.onProgress(message);
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            if (stereoListener != null) {
                                stereoListener.onFailure(message, isWebm);
                            }
                        }

                        @Override
                        public void onStart() {
                            if (stereoListener != null) {
                                stereoListener.onStart();
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (stereoListener != null) {
                                stereoListener.onFinish();
                            }
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Defaults leave a fresh instance with no edits: voice 100, speed 1.0, addTime 0, both times
     * 0, and null activity, paths and fadeConfigure.
     */
    public static final class Builder {
        private float duration;
        private FadeConfigure fadeConfigure;
        private List<String> mixingInputList = new ArrayList<>();
        private Activity activity = null;
        private String enterMusicPath = null;
        private float startTime = 0.0f;
        private float endTime = 0.0f;
        private String outPutMusicPath = null;
        /**
         * At 100 together with speed 1.0, the crop and cut methods skip the tempo and volume
         * filter entirely.
         */
        private int voice = 100;
        private float speed = 1.0f;
        private int addTime = 0;

        public Builder context(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder enterMusicPath(String enterMusicPath) {
            this.enterMusicPath = enterMusicPath;
            return this;
        }

        public Builder startTime(float startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder endTime(float endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder duration(float duration) {
            this.duration = duration;
            return this;
        }

        public Builder outPutMusicPath(String outPutMusicPath) {
            this.outPutMusicPath = outPutMusicPath;
            return this;
        }

        public Builder fadeConfigure(FadeConfigure fadeConfigure) {
            this.fadeConfigure = fadeConfigure;
            return this;
        }

        public Builder voice(int voice) {
            this.voice = voice;
            return this;
        }

        public Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder addTime(int addTime) {
            this.addTime = addTime;
            return this;
        }

        /**
         * Stores the caller's list itself; build passes this same reference on to EditMusic.
         */
        public Builder mixingInputList(List<String> mixingInputList) {
            this.mixingInputList = mixingInputList;
            return this;
        }

        /**
         * Each call creates a new EditMusic from the current Builder values, so one Builder can
         * produce several configured instances.
         */
        public EditMusic build() {
            return new EditMusic(this);
        }
    }
}
