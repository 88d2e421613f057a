/*
 * Wraps an Android CountDownTimer around a TextView. start disables the view and begins ticking,
 * and each tick shows the seconds left. onFinish re-enables the view with a retry label. running
 * tells callers whether a countdown is in progress.
 */
package unnamed;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on the send-code button: the button shows the seconds left and is clickable again when
 * the time is up.
 */
public class SmsCountDownTimer {

    public TextView button;
    public CountDownTimer timer;
    public boolean running = false;

    public SmsCountDownTimer(long millisInFuture, long countDownInterval, TextView button) {
        this.button = button;
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59001 ms left shows 60s and 58000 shows 58s, so the label ends at 1s
                // rather than 0s.
                SmsCountDownTimer.this.button.setText((millisUntilFinished + 999) / 1000 + "s后重新获取");
            }

            @Override
            public void onFinish() {
                running = false;
                SmsCountDownTimer.this.button.setText("重新获取验证码");
                SmsCountDownTimer.this.button.setClickable(true);
            }
        };
    }

    public void start() {
        running = true;
        button.setClickable(false);
        timer.start();
    }

    /**
     * Cancelling stops the ticks without calling onFinish, so the view stays unclickable and keeps
     * its last countdown text.
     */
    public void cancel() {
        running = false;
        timer.cancel();
    }

    public boolean isRunning() {
        return running;
    }
}
