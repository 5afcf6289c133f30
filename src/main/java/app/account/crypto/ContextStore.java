/*
 * Wraps a Context so AccountManager can reach the application context.
 */
package app.account.crypto;

import android.content.Context;

public class ContextStore implements StoreHandle {

    public final Context context;

    public ContextStore(Context context) {
        this.context = context;
    }
}
