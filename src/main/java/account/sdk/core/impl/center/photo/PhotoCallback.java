/*
 * Converts a photo file into a compact Base64 PNG string and passes it to the presenter for
 * upload. PhotoHelper calls onPhotoReady with the camera's file. encode shrinks the image in two
 * stages: a power-of-two sample while decoding, then an exact scale so the longest side ends at
 * MAX_SIZE. A null result means nothing usable was read, so the activity's temp file is deleted
 * instead of uploading.
 */
package account.sdk.core.impl.center.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Turns a camera photo into a small Base64 PNG and hands it to the presenter for upload.
 */
public class PhotoCallback {
    /** Longest side of the uploaded avatar, in pixels. */
    public static final int MAX_SIZE = 300;

    public final UserCenterActivity activity;

    public PhotoCallback(UserCenterActivity activity) {
        this.activity = activity;
    }

    /** Called by PhotoHelper when the camera wrote the photo to file. */
    public void onPhotoReady(File file) {
        String base64 = encode(file);
        // A missing, unreadable or undecodable file gives null, so the temp file is dropped and no
        // request is sent.
        if (base64 == null) {
            activity.deleteTempFile();
            return;
        }
        activity.presenter.uploadAvatar(base64);
    }

    /** Decodes the file scaled down to at most MAX_SIZE, then encodes it as Base64 PNG; null on failure. */
    public static String encode(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight, so no pixels are
        // allocated for a large photo.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample while one more halving still keeps the longest side at or above
        // MAX_SIZE. For 4000x3000 it goes 2, 4, 8 and stops because 4000/16 = 250, which decodes
        // about 500x375. If the bounds could not be read, the sizes are negative and the sample
        // stays 1.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        // Fresh options, so the second pass decodes real pixels instead of only bounds.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The exact final scale turns 500x375 times 300/500 into 300x225, and each side is kept at
        // least 1 pixel.
        if (longest > MAX_SIZE) {
            float scale = (float) MAX_SIZE / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect, and NO_WRAP keeps the Base64 on one
        // line for the request field.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
