package indev.initukang.user.library;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down to the moment a new OTP code may be asked for, showing the time left in tv; at the
 * end tv offers to send the code again. Not started here: callers call start().
 */
public class CountdownTime extends CountDownTimer {

    private final TextView tv;

    public CountdownTime(Context activity, TextView tv, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        tv.setText(String.format(Locale.getDefault(), "Kirim ulang dalam %02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void onFinish() {
        tv.setText("Kirim ulang kode");
    }
}
