/*
 * Runnable posted on the main handler when a session must be re-established. It syncs the account
 * and reports analytics for the owner's context. When that context is an Activity and the
 * CloudUtils foreground check passes, it then opens UserCenterActivity.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import app.account.sdk.lib.analytics.AnalyticsConfig;
import app.account.sdk.lib.analytics.AnalyticsHelper;
import app.account.sdk.lib.base.util.AccountNavigator;

import tech.palm.lib.utils.CloudUtils;

public class PostLoginTask implements Runnable {

    /**
     * Only its context field is read.
     */
    public final ApiCallback owner;

    public PostLoginTask(ApiCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AccountNavigator.syncAccount(owner.context);

        AnalyticsHelper.report(owner.context, AnalyticsConfig.getDefault(), null);

        Log.d("com.example.id.log", " postLogin -----> 1");
        Context context = owner.context;
        if (context instanceof Activity
                && CloudUtils.isPalmIdForeground(context)) {
            Log.d("com.example.id.log", " postLogin -----> 2");
            // 跳转
            Intent intent = new Intent(owner.context, UserCenterActivity.class);
            // CLEAR_TOP finishes any activities above an existing UserCenterActivity in the task
            // and brings it forward instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            owner.context.startActivity(intent);
        }
    }
}
