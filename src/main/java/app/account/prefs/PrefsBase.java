/*
 * Wraps one SharedPreferences file and a lazily created editor that subclasses fill and
 * applyChanges writes asynchronously.
 */
package app.account.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsBase {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public PrefsBase(Context context, String file) {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(file, 0);
    }

    public void ensureEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
    }

    public void applyChanges() {
        if (editor != null) {
            editor.apply();
        }
    }

}
