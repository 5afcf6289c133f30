/*
 * Keeps one lazily created LinkMovementMethod subclass that every text view with LinkSpans can
 * share.
 */
package account.sdk.core.impl.common.widget;

import android.text.method.LinkMovementMethod;

/**
 * The shared movement method that makes LinkSpans clickable.
 */
public class LinkMovementHelper extends LinkMovementMethod {
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static LinkMovementHelper instance;

    public static LinkMovementHelper getInstance() {
        if (instance == null) {
            instance = new LinkMovementHelper();
        }
        return instance;
    }
}
