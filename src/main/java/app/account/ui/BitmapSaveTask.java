/*
 * Saves a bitmap as a PNG file at a given path, first downloading and decoding it from a URL when
 * no bitmap was supplied, then posts the path to a callback on the main thread. The download is a
 * blocking OkHttp call, so run() holds its thread until the response arrives. The file write is
 * serialized by a lock on the AccountNavigator class, and the callback is posted only after a
 * successful write.
 */
package app.account.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.network.MainHandler;
import app.account.sdk.lib.base.util.AccountNavigator;

public class BitmapSaveTask implements Runnable {
    public final Bitmap bitmap;
    public final String url;
    public final String path;
    public final PathCallback callback;

    public BitmapSaveTask(Bitmap bitmap, String url, String path, PathCallback callback) {
        this.bitmap = bitmap;
        this.url = url;
        this.path = path;
        this.callback = callback;
    }
    @Override
    public void run() {
        Bitmap bm = bitmap;
        // A download or decode failure leaves bm null, and the task then ends without writing a
        // file or calling back.
        if (bm == null) {
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                final Request request = new Request.Builder()
                        .url(url)
                        .build();
                Call call = okHttpClient.newCall(request);
                // try-with-resources closes the response and its body once decoding is done.
                try (Response response = call.execute()) {
                    bm = BitmapFactory.decodeStream(response.body().byteStream());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bm != null) {
            boolean saveResult;
            synchronized (AccountNavigator.class) {
                File file = new File(path);
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    saveResult = bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    Log.d("com.palm.id.log", "saveBitmapPng " + file.getName() + (saveResult ? " success" : " failed"));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    saveResult = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    saveResult = false;
                }
            }
            // A failed write posts nothing, so the callback hears only of successes.
            if (saveResult) {
                MainHandler.InstanceHolder.instance.mainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onBitmapSaved(path);
                                }
                            }
                        });
            }
        }
    }
}
