/*
 * Draws a progress ring: a faint full circle as the track and, over it, an arc whose sweep is
 * current percent of 360 degrees, starting at the side picked by startMode. initPaints reads
 * stroke width, progress color and start side from the view's attributes once, at construction,
 * and setCurrent stores a new value and asks for a redraw.
 */
package com.telreno.dniu.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telreno.dniu.R;

/**
 * 圆圈
 */
public class CircleProgressView extends View {

    public Paint trackPaint;
    public Paint progressPaint;
    public int current;
    //圆圈的宽度（线宽）
    public float strokeWidth;
    public int progressColor = Color.WHITE;
    //圆圈的起始模式：1左边 2上边 3右边 4下边
    public int startMode;
    public float startAngle;

    public CircleProgressView (Context context) {
        this(context,null);
    }

    public CircleProgressView (Context context,AttributeSet attrs) {
        //构造器，从布局文件中加载该View的时候使用的，不包含style属性。
        this(context,attrs,0);
    }

    public CircleProgressView (Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initPaints(context,attrs);
    }

    public final void initPaints(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.CircleProgressView);
        // Attributes are read by index within the styleable array: 0 gives startMode (default 2,
        // the top), 1 the progress color (default white), 2 the stroke width (default 4dp).
        startMode = typedArray.getInt(0,2);
        strokeWidth = typedArray.getDimension(2,dpToPx(context,4));
        progressColor = typedArray.getColor(1,progressColor);
        typedArray.recycle();
        //描述底层圆环画笔的属性
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        //设置画笔粗细
        trackPaint.setStrokeWidth(strokeWidth);
        //只绘制描边，不填充
        trackPaint.setStyle(Paint.Style.STROKE);
        //设置画笔颜色
        trackPaint.setColor(Color.parseColor("#4DFFFFFF"));
        //定义画笔的形状，定义连接处圆弧效果，ROUND表示圆弧效果
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        //描述前部分圆环的属性
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // Canvas angles start at the right side and grow clockwise, so -90 is the top; a startMode
        // outside 1 to 4 leaves startAngle at 0, the right side.
        if (startMode==1) {
            startAngle = -180;
        } else if (startMode==2) {
            startAngle = -90;
        } else if (startMode==3) {
            startAngle = 0;
        } else if (startMode==4) {
            startAngle = 90;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 4dp at density 2.75 gives 11 + 0.5, cut to 11.
        return (int)(dp*context.getResources().getDisplayMetrics().density+0.5f);
    }

    public int getCurrent () {
        return current;
    }

    @Override
    public void onDraw (Canvas canvas) {
        //定义弧形的大小范围
        RectF rectF = new RectF(strokeWidth/2,strokeWidth/2,getWidth()-strokeWidth/2,getHeight()-strokeWidth/2);
        //绘制圆环：0度开始，360度结束，false是否连接圆心，画笔
        canvas.drawArc(rectF,0,360,false,trackPaint);
        //开始绘制前半部分圆环：从起始角度开始，360*进度/100，false是否连接圆心，画笔
        float angle = current*360/100;
        // The rectangle is inset by half the stroke so the ring stays inside the view; the sweep
        // is worked out in integers first, so current 33 gives 33 * 360 / 100 = 118, not 118.8.
        canvas.drawArc(rectF,startAngle,angle,false,progressPaint);
    }

    /**
     * The value is stored as given with no clamp to 0..100, and invalidate makes the next onDraw
     * use it.
     */
    public void setCurrent (int current) {
        this.current = current;
        invalidate();
    }
}
