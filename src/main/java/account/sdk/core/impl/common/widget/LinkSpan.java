/*
 * A clickable span for inline links, such as the policy links in the update dialog text. A tap is
 * forwarded to an OnLinkClickListener, and the span draws in the paint's link colour without an
 * underline.
 */
package account.sdk.core.impl.common.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text: link colour, no underline; a tap goes to the listener.
 */
public class LinkSpan extends ClickableSpan {

    /** Told when the link is tapped. */
    public interface OnLinkClickListener {
        void onLinkClick(View view);
    }

    public final Context context;
    public final OnLinkClickListener listener;

    public LinkSpan(Context context, OnLinkClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes the link inert: it still looks like a link, but taps do nothing.
        if (listener != null) {
            listener.onLinkClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // linkColor comes from the text view's link text colour, so the span follows the theme.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
