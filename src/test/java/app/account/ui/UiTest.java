/*
 * Robolectric tests of BitmapSaveTask, the BrandUtils helpers and file URIs. save runs the task on
 * its own thread, waits for it, and then drains the main looper so a posted callback gets to run.
 * The brand cases switch the build brand and an OS system property, then check the ID name and the
 * legal URL segment.
 */
package app.account.ui;

import static app.account.ui.BrandUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.*;
import android.graphics.*;
import android.os.*;
import app.account.crypto.AccountManager;
import com.transsion.security.api.hap.TranStoreManagerLite;
import java.io.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import testutil.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UiTest {
    Context c = RuntimeEnvironment.getApplication();
    String got, dir = c.getFilesDir() + "/";

    String save(Bitmap b, String url, String path) throws Exception {
        // Reset first, so a null return means no callback came.
        got = null;
        // The callback appends the current looper to the path, so the result also proves it ran on
        // the main looper.
        var t = new Thread(new BitmapSaveTask(b, url, path, p -> got = p + Looper.myLooper()));
        t.start(); t.join();
        shadowOf(Looper.getMainLooper()).idle();
        return got;
    }

    @Test
    public void bitmapWrittenOrDownloadedNoCallbackWhenUnwritten() throws Exception {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertEquals(dir + "a" + Looper.getMainLooper(), save(b, null, dir + "a"));
        // The "no" directory does not exist, so the write fails and no callback follows.
        assertNull(save(b, null, dir + "no/a"));
        String url = "http://localhost:" + TestServer.start().getPort();
        // A null bitmap with a URL makes the task download the file instead of writing a bitmap.
        assertNotNull(save(null, url + "/p", dir + "b")); // downloaded
        TestServer.server.stop();
        // With the server stopped, the download fails and again no callback comes.
        assertNull(save(null, url + "/p", dir + "c"));
    }

    void on(String brand, String os, String name, String seg) {
        ShadowBuild.setBrand(brand);
        ShadowSystemProperties.override("ro.tranos.type", os);
        assertEquals(name, getBrandIdName());
        assertEquals("u/" + seg + "/legal-agreement", rewriteLegalUrl("u/legal-agreement"));
    }

    @Test
    public void brandNamesSegmentsTextSettingsStandaloneFileUri() {
        standalone = false;
        (AccountManager.ManagerHolder.instance = new AccountManager()).ensureStore(c);
        on("infinix", "", "Infinix ID", "infinix-id");
        // The OS property decides over the brand: a brand paired with the other OS value gets that
        // OS's ID name and segment.
        on("Infinix", "hios", "TECNO ID", "tecno-id");
        on("VIMOQ", "itel", "VIMOQ ID", "vimoq-id");
        assertEquals("VIMOQ x", replaceBrand("TECNO x"));
        assertFalse(shouldHideFaq(c));
        // A stored linked_bd changes the legal segment and the replacement word, but not the ID
        // name.
        TranStoreManagerLite.Companion.getInstance(c).saveString("linked_bd", "itel ID");
        on("TECNO", "hios", "TECNO ID", "itel-id");
        assertEquals("itel x", replaceBrand("TECNO x"));
        standalone = true;
        // In standalone mode the legal URL gets no segment, and replaceBrand uses yet another
        // word.
        assertEquals("u/legal-agreement", rewriteLegalUrl("u/legal-agreement"));
        assertEquals("Palm x", replaceBrand("TECNO x"));
        assertEquals("package:" + c.getPackageName(), getAppDetailsSettingsIntent(c).getDataString());
        assertFalse(checkStandalone(c));
        var pi = new PackageInfo();
        pi.packageName = "tech.palm.id";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.metaData = new Bundle();
        shadowOf(c.getPackageManager()).installPackage(pi);
        // checkStandalone turns true only once the package named here is installed.
        assertTrue(checkStandalone(c));
        // standalone is static, so it is shared with the tests that run later.
        standalone = false; // as the next tests expect
        String auth = c.getPackageName() + ".fileprovider";
        TestServer.clearFileProviderRoots();
        assertNotNull(getFileUri(c, auth, new File(dir + "a")));
        // A file outside the provider's roots gets no URI.
        assertNull(getFileUri(c, auth, new File("/x/a")));
    }
}
