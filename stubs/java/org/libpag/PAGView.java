// Stand-in for libpag's PAGView: instead of rendering the PAG file it draws a turning arc with "分析中…" while playing (repeat count 0 = endless, else that many 1.2 s turns).
package org.libpag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class PAGView extends View {
    private static final long CYCLE_MS = 1200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PAGFile composition;
    private int repeatCount = 1;
    private boolean playing;
    private long startTime;

    public PAGView(Context context) {
        this(context, null);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF4A5E"));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setComposition(PAGFile file) {
        composition = file;
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    public void play() {
        playing = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        playing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!playing) return;
        long elapsed = SystemClock.uptimeMillis() - startTime;
        if (repeatCount > 0 && elapsed >= CYCLE_MS * repeatCount) {
            // Playback ends only when a frame is drawn after the last turn, and nothing is told of
            // it, whereas libpag's PAGView reports the end to its listeners.
            playing = false;
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(getWidth(), getHeight()) / 4f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 6);
        float angle = (elapsed % CYCLE_MS) * 360f / CYCLE_MS;
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, angle, 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(r / 2);
        String dots = "...".substring(0, (int) (elapsed / 400 % 4));
        canvas.drawText("分析中" + dots, cx, cy + r + r / 1.5f, paint);
        postInvalidateOnAnimation();
    }
}
