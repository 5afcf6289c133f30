package app.account.core.lib.verify.view;

import app.context.ContextProvider;

/**
 * The screen an SmsCodePresenter serves.
 */
public interface SmsCodeView extends ContextProvider {

    /**
     * 3 when the account is a phone number, 2 when it is a mail address.
     */
    int getAccountType();
}
