/*
 * Runs the camera capture for a new avatar and routes its outcome to PhotoCallback. The activity
 * calls hasPermission, then takePhoto, and forwards its permission and activity results to
 * onPermissionResult and handleResult. Both handlers ignore request codes other than their own.
 * takePhoto records the target in outFile and currentPhotoPath before the camera opens, and
 * handleResult reads that state back, so the same helper instance must receive the result. A
 * denied permission leads to a dialog that points to the app's settings instead of the camera.
 */
package account.sdk.core.impl.center.photo;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

import java.io.File;

import account.sdk.core.impl.center.presenter.AvatarDirProvider;
import app.account.ui.BrandUtils;

/**
 * The camera flow for a new avatar: permission, capture into a FileProvider file, result.
 */
public class PhotoHelper {
    /**
     * The request codes let each handler pick out its own callbacks among everything the activity
     * forwards.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 3001;
    public static final int REQUEST_TAKE_PHOTO = 3002;

    public final Activity activity;
    public final PhotoCallback callback;
    public String currentPhotoPath;
    public Uri imageUri;
    public File outFile;

    public PhotoHelper(Activity activity, PhotoCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** True when the camera may be used; otherwise asks for the permission and returns false. */
    public boolean hasPermission() {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        return false;
    }

    /** Starts the camera, writing into a file of the avatar directory. */
    public void takePhoto() {
        // The name is fixed, so each capture overwrites the previous temp photo in the avatar
        // directory.
        outFile = new File(AvatarDirProvider.getAvatarDir(activity), "avatar_temp.jpg");
        currentPhotoPath = outFile.getAbsolutePath();
        // The camera app receives a content URI under the app's FileProvider authority. If no URI
        // can be built, the capture is skipped without notice.
        imageUri = BrandUtils.getFileUri(activity, activity.getPackageName() + ".fileprovider", outFile);
        if (imageUri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Grants the camera app access to write the photo into the URI and to read it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // Without a camera app the failure is only logged and nothing else happens.
            Log.d("com.palm.id.log", "no camera app: " + e);
        }
    }

    /** Granted: the camera starts; denied: the app's settings page is offered. */
    public void onPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        // A null or empty result array, as when the request was interrupted, counts as a denial.
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
            return;
        }
        // The positive button opens the app's details settings page, where the camera permission
        // can be granted by hand; the cancel button has no action of its own.
        new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                .setMessage(activity.getString(R.string.xn_center_camera_denied))
                .setPositiveButton(activity.getString(R.string.xn_center_go_settings),
                        (dialog, which) -> activity.startActivity(BrandUtils.getAppDetailsSettingsIntent(activity)))
                .setNegativeButton(activity.getString(R.string.xn_cancel), null)
                .show();
    }

    /** Hands the camera's photo to the callback when the camera returned OK. */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK) {
            return;
        }
        // Falls back to the saved path when only currentPhotoPath is set.
        if (outFile == null && currentPhotoPath != null) {
            outFile = new File(currentPhotoPath);
        }
        // Without a known file the result is dropped, so the callback never receives null.
        if (outFile != null) {
            callback.onPhotoReady(outFile);
        }
    }
}
