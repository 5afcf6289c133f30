/*
 * The calls that the user center presenter and the photo code make on their page.
 */
package account.sdk.core.impl.center.presenter;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.AccountRes;

import java.io.File;

/**
 * What the user center presenter asks of its page.
 */
public interface UserCenterContract {
    Context getHostContext();

    /** Shows the privacy dialog when the stored config's privacy version was not agreed yet. */
    void checkPrivacyAgreement();

    /** Opens the sign-in page and closes the user center after the local sign-in was cleared. */
    void logout();

    /** Shows the account; action "goPersonInfo" then opens the personal info page. */
    void refreshUserInfo(AccountRes accountRes, String action);

    File getPhotoFile();

    /**
     * Called by PhotoCallback when encoding fails, and by the presenter after every avatar upload
     * result, whether or not an account came back.
     */
    void deleteTempFile();
}
