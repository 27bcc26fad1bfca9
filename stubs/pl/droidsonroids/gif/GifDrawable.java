// Stands in for android-gif-drawable's GifDrawable (native decoder): decodes the GIF's frames in Java and animates them.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class GifDrawable extends Drawable implements Animatable, Runnable {
    /**
     * Every composed frame is kept as its own full-size bitmap for the drawable's whole life,
     * whereas the library's GifDrawable renders frames one at a time into a single buffer.
     */
    private final List<Bitmap> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int index;
    /**
     * Starts false, so a new drawable shows its first frame and stays still until start() is
     * called, unlike the library's GifDrawable, which begins animating by itself once created.
     */
    private boolean running;

    public GifDrawable(Resources res, int id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = res.openRawResource(id)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        decode(ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
    }

    private void decode(ByteBuffer b) throws IOException {
        if (b.remaining() < 13 || b.get() != 'G' || b.get() != 'I' || b.get() != 'F') {
            throw new IOException("not a GIF");
        }
        b.position(6);
        int w = b.getShort() & 0xffff, h = b.getShort() & 0xffff, flags = b.get() & 0xff;
        b.position(13);
        int[] global = (flags & 0x80) != 0 ? colors(b, 2 << (flags & 7)) : null;
        int[] screen = new int[w * h];
        int delay = 100, trans = -1, dispose = 0;
        while (b.hasRemaining()) {
            int block = b.get() & 0xff;
            if (block == 0x21) {
                int label = b.get() & 0xff;
                byte[] d = subBlocks(b);
                if (label == 0xF9 && d.length >= 4) {
                    dispose = (d[0] >> 2) & 7;
                    delay = ((d[1] & 0xff) | (d[2] & 0xff) << 8) * 10;
                    trans = (d[0] & 1) != 0 ? d[3] & 0xff : -1;
                }
            } else if (block == 0x2C) {
                int fx = b.getShort() & 0xffff, fy = b.getShort() & 0xffff;
                int fw = b.getShort() & 0xffff, fh = b.getShort() & 0xffff, f = b.get() & 0xff;
                int[] ct = (f & 0x80) != 0 ? colors(b, 2 << (f & 7)) : global;
                int minSize = b.get() & 0xff;
                byte[] px = lzw(subBlocks(b), minSize, fw * fh);
                int[] saved = dispose == 3 ? screen.clone() : null;
                boolean interlaced = (f & 0x40) != 0;
                int[] starts = interlaced ? new int[]{0, 4, 2, 1} : new int[]{0};
                int[] steps = interlaced ? new int[]{8, 8, 4, 2} : new int[]{1};
                int row = 0;
                for (int p = 0; p < starts.length; p++) {
                    for (int y = starts[p]; y < fh; y += steps[p], row++) {
                        for (int x = 0; x < fw; x++) {
                            int c = px[row * fw + x] & 0xff, sx = fx + x, sy = fy + y;
                            if (c != trans && ct != null && c < ct.length && sx < w && sy < h) {
                                screen[sy * w + sx] = ct[c];
                            }
                        }
                    }
                }
                frames.add(Bitmap.createBitmap(screen, w, h, Bitmap.Config.ARGB_8888));
                delays.add(delay < 20 ? 100 : delay);
                if (dispose == 2) {
                    for (int y = fy; y < Math.min(h, fy + fh); y++) {
                        for (int x = fx; x < Math.min(w, fx + fw); x++) screen[y * w + x] = 0;
                    }
                } else if (saved != null) {
                    screen = saved;
                }
                delay = 100;
                trans = -1;
                dispose = 0;
            } else {
                break;
            }
        }
        if (frames.isEmpty()) {
            throw new IOException("GIF has no frames");
        }
    }

    private static int[] colors(ByteBuffer b, int n) {
        int[] ct = new int[n];
        for (int i = 0; i < n; i++) {
            ct[i] = 0xff000000 | (b.get() & 0xff) << 16 | (b.get() & 0xff) << 8 | (b.get() & 0xff);
        }
        return ct;
    }

    private static byte[] subBlocks(ByteBuffer b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n; b.hasRemaining() && (n = b.get() & 0xff) > 0; ) {
            byte[] d = new byte[Math.min(n, b.remaining())];
            b.get(d);
            out.write(d, 0, d.length);
        }
        return out.toByteArray();
    }

    /** GIF's variable-width LZW. */
    private static byte[] lzw(byte[] data, int minSize, int count) {
        byte[] out = new byte[count], suffix = new byte[4096], stack = new byte[4097];
        int[] prefix = new int[4096];
        int clear = 1 << minSize, size = minSize + 1, avail = clear + 2, old = -1, first = 0;
        for (int i = 0; i < clear; i++) suffix[i] = (byte) i;
        int acc = 0, bits = 0, pos = 0, op = 0;
        while (op < count) {
            while (bits < size) {
                if (pos >= data.length) return out;
                acc |= (data[pos++] & 0xff) << bits;
                bits += 8;
            }
            int code = acc & ((1 << size) - 1);
            acc >>>= size;
            bits -= size;
            if (code == clear) {
                size = minSize + 1;
                avail = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) break;
            if (old == -1) {
                out[op++] = suffix[code];
                old = first = code;
                continue;
            }
            int in = code, sp = 0;
            if (code >= avail) {
                stack[sp++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[sp++] = (byte) first;
            if (avail < 4096) {
                prefix[avail] = old;
                suffix[avail++] = (byte) first;
                if (avail == 1 << size && size < 12) size++;
            }
            old = in;
            while (sp > 0 && op < count) out[op++] = stack[--sp];
        }
        return out;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frames.get(index), null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frames.get(0).getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frames.get(0).getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + delays.get(index));
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Shows the next frame and schedules the one after it. */
    @Override
    public void run() {
        // Wraps back to frame 0 endlessly, so any loop count stored in the GIF is ignored here,
        // unlike the library, which stops animating after the number of loops the file gives.
        index = (index + 1) % frames.size();
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + delays.get(index));
        }
    }
}
