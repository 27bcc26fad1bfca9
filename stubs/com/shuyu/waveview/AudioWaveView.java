// Stands in for the recorder library's AudioWaveView (not served): draws the wave list as bars while running.
package com.shuyu.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.BaseRecorder;

import java.util.ArrayList;

public class AudioWaveView extends View {
    private final ArrayList<Short> recList = new ArrayList<>();
    private Paint linePaint = new Paint();
    private int offset = 1;
    private boolean drawBase = true, pause;
    private BaseRecorder baseRecorder;
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (!pause) invalidate();
            postDelayed(this, 50);
        }
    };

    public AudioWaveView(Context context) {
        super(context);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list a recorder or player fills with levels (0..32767), one bar each. */
    public ArrayList<Short> getRecList() {
        return recList;
    }

    public void setDrawBase(boolean drawBase) {
        this.drawBase = drawBase;
    }

    public void setLinePaint(Paint linePaint) {
        this.linePaint = linePaint;
    }

    /** Distance in pixels between bars. */
    public void setOffset(int offset) {
        this.offset = Math.max(1, offset);
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /** The recorder whose current volume sets the height of the base band. */
    public void setBaseRecorder(BaseRecorder baseRecorder) {
        this.baseRecorder = baseRecorder;
    }

    public void startView() {
        removeCallbacks(redraw);
        post(redraw);
    }

    public void stopView() {
        removeCallbacks(redraw);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        if (drawBase) {
            float v = baseRecorder == null ? 0 : baseRecorder.getRealVolume() * mid / 32768f;
            canvas.drawRect(0, mid - v - 1, getWidth(), mid + v + 1, linePaint);
        }
        Short[] levels;
        synchronized (recList) {
            levels = recList.toArray(new Short[0]);
        }
        for (int i = 0; i < levels.length; i++) {
            float x = i * offset + offset / 2f, h = Math.max(1, levels[i] * mid / 32768f);
            canvas.drawLine(x, mid - h, x, mid + h, linePaint);
        }
    }
}
