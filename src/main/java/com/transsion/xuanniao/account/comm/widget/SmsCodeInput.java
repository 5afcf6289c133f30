/*
 * A compound input for SMS verification codes: a text field plus a "get code" button that turns
 * into a per-second countdown. Only the two-argument constructor inflates the layout, applies the
 * InputView attributes, loads the countdown length and binds the views; the one-argument form
 * leaves edit and getCodeView null. Callers start the timer with startCountDown, or resume it from
 * a saved start time, and resetCountDown cancels it and restores the configured length. Button
 * taps and the end of the countdown reach SmsCodeListener, and setGetCodeEnable picks the label
 * and style from firstRequest and counting.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.account.core.lib.common.click.ThrottledClickListener;
import app.account.core.lib.verify.presenter.SmsCodePresenter;
import app.account.core.lib.verify.view.SmsFocusHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import java.util.Locale;

import tech.palm.lib.athena.AthenaImpl;

public class SmsCodeInput extends FrameLayout {

    public EditText edit;
    public TextView getCodeView;
    public EditFocusListener editFocus;
    public CountDownTimer countDownTimer;

    public SmsCodeListener smsCodeListener;
    /**
     * True from startCountDown until the timer's onFinish; setGetCodeEnable(false) reads it to
     * leave the countdown text in place instead of showing a label.
     */
    public boolean counting = false;
    /**
     * Stays true until the first startCountDown, so the button reads as "get code" before any
     * request and "resend" after.
     */
    public boolean firstRequest = true;
    /**
     * Width limit in pixels (120dp); a label wider than this, measured by paint at 12sp, gets the
     * small font style.
     */
    public int maxTextWidth;
    public Paint paint = new Paint();

    /**
     * Countdown length in milliseconds; the 100-second default is replaced in the two-argument
     * constructor and in resetCountDown by the configured count times 1000, e.g. a count of 60
     * gives 60000.
     */
    public long millisInFuture = 100 * 1000;
    public long countDownInterval = 1 * 1000;

    public SmsCodeInput(Context context) {
        super(context);
    }

    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_sms_input, this, true);

        // Must follow the inflate call, since applyAttributes looks up smsLine and smsEdit among
        // the inflated children.
        applyAttributes(context.obtainStyledAttributes(attrs, R.styleable.InputView));

        millisInFuture = CloudConfigRes.getCount(context) * 1000;
        maxTextWidth = ScreenUtil.dip2px(120);
        paint.setTextSize(ScreenUtil.sp2px(12));

        bindViews();
    }

    public String getText() {
        return edit.getText().toString();
    }

    public void setText(String text) {
        edit.setText(text);
        Editable editable = edit.getText();
        edit.setSelection(editable.length());
    }

    /**
     * start to count down
     */
    public void startCountDown() {
        firstRequest = false;
        counting = true;
        edit.requestFocus();
        // The timer is built once and reused, and it keeps the length and interval it was built
        // with, so a changed millisInFuture only takes effect after resetCountDown has set
        // countDownTimer back to null.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @SuppressLint("StringFormatInvalid")
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows remaining whole seconds, truncated: 59500 ms left shows "(59)".
                    getCodeView.setText(String.format(Locale.getDefault(), "(%d)", millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Only clears the counting flag and notifies; the button text and enabled
                    // state are left for the listener to change.
                    counting = false;
                    if (smsCodeListener != null) {
                        smsCodeListener.onCountDownFinish();
                    }
                }
            };
        }
        countDownTimer.start();
    }

    public void resumeCountDown(long timestamp) {
        // Resumes only while the saved start time plus the full length is still ahead of now; with
        // a 60000 ms length and a start 20 s ago, resumeCount is 40000, while a start 70 s ago
        // does nothing.
        if (timestamp + millisInFuture > System.currentTimeMillis()) {
            long resumeCount = timestamp + millisInFuture - System.currentTimeMillis();
            setMillisInFuture(resumeCount);
            // Applies the disabled style before startCountDown, whose ticks then replace the label
            // with the remaining seconds.
            setGetCodeEnable(false);
            startCountDown();
        }
    }

    public void resetCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Restores the configured length, undoing a shorter value set by resumeCountDown.
        millisInFuture = CloudConfigRes.getCount(getContext()) * 1000;
    }

    /**
     * enable click of 'get code'
     */
    public void setGetCodeEnable(boolean enable) {
        getCodeView.setEnabled(enable);

        String titleString = getContext().getString(firstRequest ? R.string.xn_get_code : R.string.xn_resend);

        // The label measured at 12sp against the 120dp limit picks the small or medium style in
        // both the enabled and the idle disabled case.
        boolean textTooWidth = paint.measureText(titleString) > maxTextWidth;
        if (enable) {
            setAppearance(getCodeView,
                    textTooWidth ? R.style.font_get_code_small : R.style.font_get_code_medium);
            getCodeView.setText(titleString);
        } else if (!counting) {
            // 不在限制时间，不在倒计数
            getCodeView.setText(titleString);
            setAppearance(getCodeView,
                    textTooWidth ? R.style.font_get_code_disable_small : R.style.font_get_code_disable_medium);
        } else {
            // 倒计数中
            setAppearance(getCodeView, R.style.font_get_code_disable_medium);
        }
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public long getCountDownInterval() {
        return countDownInterval;
    }

    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    public void setSmsCodeListener(SmsCodeListener listener) {
        smsCodeListener = listener;
    }

    public void setAppearance(TextView text, int appearance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            text.setTextAppearance(appearance);
        } else {
            text.setTextAppearance(getContext(), appearance);
        }
    }

    public EditFocusListener getEditFocus() {
        return editFocus;
    }

    public void setEditFocus(EditFocusListener editFocus) {
        this.editFocus = editFocus;
    }

    public EditText getEdit() {
        return edit;
    }

    /**
     * Reads hint_resource and show_line, the latter defaulting to true, and recycles the array at
     * the end, so the caller must not use it afterwards.
     */
    public final void applyAttributes(TypedArray array) {
        String hint = array.getString(R.styleable.InputView_hint_resource);
        boolean showLine = array.getBoolean(R.styleable.InputView_show_line, true);

        View line = findViewById(R.id.smsLine);
        line.setVisibility(showLine ? VISIBLE : INVISIBLE);

        // A missing or empty hint attribute keeps whatever hint the layout sets.
        if (hint != null && !hint.isEmpty()) {
            EditText editText = findViewById(R.id.smsEdit);
            editText.setHint(hint);
        }

        array.recycle();
    }

    public final void bindViews() {
        edit = findViewById(R.id.smsEdit);

        edit.setOnFocusChangeListener(new EditFocusChangeListener());

        getCodeView = findViewById(R.id.getCode);
        getCodeView.setOnClickListener(new GetCodeClickListener());
    }

    public interface SmsCodeListener {
        void onGetCodeClick();

        void onCountDownFinish();
    }

    public interface EditFocusListener {
    }

    public class GetCodeClickListener extends ThrottledClickListener {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.getCode) {
                if (smsCodeListener != null) {
                    smsCodeListener.onGetCodeClick();
                }
            }
        }
    }

    public class EditFocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Switches the underline color and the logo tint between the focused and unfocused
            // colors.
            findViewById(R.id.smsLine).setBackgroundColor(
                    getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
            ((AppCompatImageView) findViewById(R.id.smsLogo)).getDrawable().setTint(
                    getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color,
                            null));

            if (editFocus != null) {
                // EditFocusListener has no methods; any implementation other than SmsFocusHandler
                // would throw ClassCastException here.
                SmsFocusHandler focusHandler = (SmsFocusHandler) editFocus;
                // 失去焦点且已填写验证码时上报
                if (!hasFocus && !TextUtils.isEmpty(focusHandler.host.smsInput.getText())) {
                    SmsCodePresenter presenter = focusHandler.host.presenter;
                    // Account type 3 is reported as "Phone", any other value as "Mail", together
                    // with the presenter's scene.
                    AthenaImpl.getInstance(presenter.getContext()).smsFillEnd(
                            presenter.view.getAccountType() == 3 ? "Phone" : "Mail", presenter.scene);
                }
            }
        }
    }

}
