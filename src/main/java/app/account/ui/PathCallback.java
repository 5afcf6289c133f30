/*
 * Receives the saved file's path, on the main thread, after BitmapSaveTask succeeds.
 */
package app.account.ui;

public interface PathCallback {

    void onBitmapSaved(String picturePath);

}
