/*
 * Opens the user agreement page in WebViewActivity when its link in the update dialog text is
 * tapped. The URL comes from PrivacyAgreementMap for the dialog's activity and passes through
 * BrandUtils.rewriteLegalUrl before it is loaded.
 */
package account.sdk.core.impl.upgrade.dialog;

import android.text.TextUtils;
import android.view.View;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import account.sdk.core.impl.common.widget.LinkSpan;
import app.account.ui.BrandUtils;

/**
 * Opens the user agreement from the update dialog's text.
 */
public class UserAgreementSpanListener implements LinkSpan.OnLinkClickListener {
    public final UpdateDialog updateDialog;

    public UserAgreementSpanListener(UpdateDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    @Override
    public void onLinkClick(View view) {
        // The dialog's activity serves both to look up the URL and to start the page.
        String url = PrivacyAgreementMap.getAgreementUrl(updateDialog.context);
        if (TextUtils.isEmpty(url)) {
            // With no URL known, the tap does nothing.
            return;
        }
        WebViewActivity.openUrl(updateDialog.context, R.string.xn_user_agreement, BrandUtils.rewriteLegalUrl(url));
    }
}
