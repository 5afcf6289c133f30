/*
 * Robolectric tests of how UserCenterActivity and PortraitPreviewActivity find and show the
 * avatar. The image can come from a file saved under the files directory, from inline Base64, by
 * download, or from a new camera photo after upload. Between openings, set edits the server's
 * account for the test user, and signIn stores that account again. Each assertion reads the
 * top-left pixel of the portrait view. Waits on threads and on the server make sure background
 * downloads and profile answers have landed before a pixel is checked.
 */
package com.transsion.xuanniao.account.center.view;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.provider.*;
import android.util.Base64;

import com.transsion.xuanniao.account.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;
import java.nio.file.Files;

import account.sdk.core.impl.center.photo.PhotoHelper;
import app.account.crypto.AccountManager;
import stub.server.AccountServer;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    Application app = RuntimeEnvironment.getApplication();
    AccountServer server;

    @Before public void setUp() {
        // As on a device, a missing or undecodable file decodes to null rather than a blank bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        TestServer.clearFileProviderRoots();
        server = TestServer.start();
        server.issueLogin("alice");
    }

    static byte[] png(int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 1x1 PNG of a single colour, so the pixel read back identifies which source was shown.
        Bitmap.createBitmap(new int[]{color}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static int pixel(Activity a) {
        return ((BitmapDrawable) a.<android.widget.ImageView>findViewById(R.id.portrait).getDrawable()).getBitmap().getPixel(0, 0);
    }

    File saved(String url) {
        // Saved files are named by the URL's last path segment: ".../avatar/a.png" maps to
        // files/OriPicture/avatar/a.png. A URL with no "/" maps to itself, since lastIndexOf
        // returns -1.
        return new File(app.getFilesDir(), "OriPicture/avatar/" + url.substring(url.lastIndexOf('/') + 1));
    }

    void set(String key, String value) {
        // Edits the server's stored JSON for the test user; passing null stores a JSON null.
        server.accountsByName.get("alice").addProperty(key, value);
    }

    String url(String name) {
        return "http://localhost:" + server.getPort() + "/avatar/" + name;
    }

    ActivityController<UserCenterActivity> open() {
        TestServer.signIn("alice");
        return Robolectric.buildActivity(UserCenterActivity.class).setup();
    }

    static void write(File f, int color) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), png(color));
    }

    @Test
    public void diskInlineOrFailedDownload() throws Exception {
        write(saved("a.png"), Color.RED);
        set("avatarUrl", url("a.png"));
        // The file already on disk is shown, with no download needed.
        assertEquals(Color.RED, pixel(open().get()));

        set("avatarUrl", url("b.png"));
        set("base64Avatar", Base64.encodeToString(png(Color.BLUE), 0));
        TestServer.signIn("alice");
        // Shown at once, from the stored account, before the profile's answer is handled.
        assertEquals(Color.BLUE, pixel(Robolectric.buildActivity(UserCenterActivity.class).create().get()));
        // After the inline image is shown, the URL's image is downloaded and saved in the
        // background.
        TestServer.await(() -> saved("b.png").length() > 0);
        TestServer.settle();

        set("base64Avatar", null);
        set("avatarUrl", null);
        TestServer.signIn("alice");
        set("avatarUrl", url("none.png"));
        // Records the threads alive now, so the wait below can tell when newly started download
        // threads have ended.
        var before = Thread.getAllStackTraces().keySet();
        UserCenterActivity c = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        int portraitDefault = pixel(c);
        // Waits for the profile answer, and for every new "Thread-" worker to end.
        TestServer.await(() -> c.presenter.accountRes.avatarUrl != null && Thread.getAllStackTraces()
                .keySet().stream().noneMatch(t -> t.getName().startsWith("Thread-") && !before.contains(t)));
        // A failed download leaves the default portrait in place.
        assertEquals(portraitDefault, pixel(c));
    }

    @Test
    public void previewOfSavedOriginal() throws Exception {
        set("avatarUrl", "p.png"); // no slash: no saved file is looked for
        UserCenterActivity n = open().get();
        n.findViewById(R.id.portrait).performClick();
        // Opening the preview for such a URL still has to succeed.
        Robolectric.buildActivity(PortraitPreviewActivity.class, shadowOf(n).getNextStartedActivity()).setup();
        TestServer.settle();

        write(saved("p.png"), Color.GREEN);
        set("avatarUrl", url("p.png"));
        UserCenterActivity a = open().get();
        a.findViewById(R.id.portrait).performClick();
        PortraitPreviewActivity p = Robolectric.buildActivity(PortraitPreviewActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // The preview shows the saved original file.
        assertEquals(Color.GREEN, pixel(p));
        p.findViewById(R.id.close).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void newPhotoUploadedShownPreviewed() throws Exception {
        ActivityController<UserCenterActivity> ctl = open();
        UserCenterActivity a = ctl.get();
        a.findViewById(R.id.portrait).performClick();
        // A portrait tap without camera permission asks for that permission first.
        assertEquals(CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a).clearNextStartedActivities();
        String[] perms = {CAMERA};
        shadowOf(app).denyPermissions(CAMERA);
        // A grant result of -1 is PERMISSION_DENIED; the dialog's positive button then leads to
        // the app details settings.
        a.onRequestPermissionsResult(PhotoHelper.REQUEST_CAMERA_PERMISSION, perms, new int[]{-1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(CAMERA);
        a.onRequestPermissionsResult(PhotoHelper.REQUEST_CAMERA_PERMISSION, perms, new int[]{0});
        Intent cam = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // The capture intent writes into a temp file exposed through the app's FileProvider.
        assertEquals("content://com.transsion.xuanniao.account.fileprovider/avatar/avatar_temp.jpg",
                cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        File out = a.photoHelper.outFile;

        UserCenterActivity b = ctl.recreate().get();
        // Recreating the activity keeps the pending output URI.
        assertEquals(cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), b.photoHelper.imageUri);
        // Writes the photo file that the capture result points to.
        write(out, Color.YELLOW);
        // As while a person takes the photo, the profile answers of both openings come in first.
        TestServer.settle();
        b.onActivityResult(PhotoHelper.REQUEST_TAKE_PHOTO, Activity.RESULT_OK, null);
        // The result triggers the upload; the wait checks that the temp file is removed and that
        // the portrait shows the new image.
        TestServer.await(() -> !out.exists() && pixel(b) == Color.YELLOW);
        String avatar = AccountManager.ManagerHolder.instance.getAccount(app).avatarUrl;
        // The uploaded avatar was saved locally; deleting it makes the preview fetch the image
        // again.
        assertTrue(saved(avatar).delete());

        b.findViewById(R.id.portrait).performClick();
        Activity p = Robolectric.buildActivity(PortraitPreviewActivity.class,
                shadowOf(b).getNextStartedActivity()).setup().get();
        // The preview still ends up showing the new image, even though the saved file is gone.
        TestServer.await(() -> pixel(p) == Color.YELLOW);
    }
}
