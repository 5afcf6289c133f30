/*
 * Supplies an Android Context to callers through a single getter.
 */
package app.context;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
