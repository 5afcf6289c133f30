/*
 * Holds the sign-in screen for the code input's focus callback; it keeps the activity reference
 * and adds no behaviour of its own.
 */
package app.account.core.lib.verify.view;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Lets SmsCodeInput reach the sign-in screen (its smsInput and presenter) when the code field
 * loses focus.
 */
public class SmsFocusHandler implements SmsCodeInput.EditFocusListener {

    public final LoginActivity host;

    public SmsFocusHandler(LoginActivity host) {
        this.host = host;
    }
}
