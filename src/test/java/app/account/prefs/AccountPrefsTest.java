/*
 * Robolectric test of how AccountPrefs stages changes: setters stay invisible until applyChanges,
 * and the privacy version defaults to "1" from resources.
 */
package app.account.prefs;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AccountPrefsTest {
    @Test
    public void stagedUntilAppliedDefaultsFromResources() {
        AccountPrefs p = AccountPrefs.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("1", p.getPrivacyVersion());
        p.setLoggedIn(true);
        p.setPrivacyVersion("2");
        p.setCloudConfig("{}");
        // Still false, because setLoggedIn has only been staged so far.
        assertFalse(p.isLoggedIn());
        p.applyChanges();
        assertTrue(p.isLoggedIn());
        assertEquals("2", p.getPrivacyVersion());
        assertEquals("{}", p.getCloudConfig());
    }
}
