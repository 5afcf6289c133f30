/*
 * Returns the app's internal files directory for the camera's temp avatar photo, resolving it from
 * the given context on every call.
 */
package account.sdk.core.impl.center.presenter;

import android.content.Context;

import java.io.File;

/**
 * Where avatars and camera photos are kept: the app's files directory (a FileProvider root).
 */
public class AvatarDirProvider {

    public static File getAvatarDir(Context context) {
        return context.getFilesDir();
    }
}
