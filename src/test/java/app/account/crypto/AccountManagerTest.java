/*
 * Robolectric test that walks one AccountManager through its stored state. It covers the empty
 * defaults, saving and clearing an account, reading tokens and the key-upload flag from the
 * "config" entry of TranStoreManagerLite, and the signature key hash.
 */
package app.account.crypto;

import static org.junit.Assert.*;

import android.content.Context;
import com.transsion.security.api.hap.TranStoreManagerLite;
import com.transsion.xuanniao.account.model.data.AccountRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    @Test
    public void keepsAccountTokensFlagsAndKey() {
        Context c = RuntimeEnvironment.getApplication();
        AccountManager m = new AccountManager();
        assertNull(m.getConfig());
        assertNull(m.getLinkedBd());
        assertEquals("", m.getSignatureKeyHash(c));
        assertNull(m.getSignatureKeyBase64(c));
        assertEquals("", m.getToken(null));
        // The same CipherParams object comes back on every call.
        assertSame(m.getCipherParams(), m.getCipherParams());
        var a = new AccountRes();
        a.username = "al";
        m.saveAccount(c, a);
        assertEquals("al", m.getAccount(c).username);
        m.clearAccount(c); assertNull(m.getAccount(c));
        // Writes the config JSON straight into the store, past the manager, to show that the flag
        // is read from there.
        TranStoreManagerLite.Companion.getInstance(c).saveString("config", "{isKeyUploaded:true}");
        m.saveToken(c, "t", "r");
        // saveToken kept the flag that was written just before it.
        assertTrue(m.isKeyUploaded(c));
        assertEquals("t", m.getToken(c));
        assertEquals("r", m.getRefreshToken(c));
        // Overwriting the entry with an empty object turns the flag off again.
        TranStoreManagerLite.Companion.getInstance(c).saveString("config", "{}");
        assertFalse(m.isKeyUploaded(c));
        m.setKeyUploaded(c, true); assertTrue(m.isKeyUploaded(c));
        String h = m.getSignatureKeyHash(c);
        // The hash is 64 lowercase hex characters, the length of a hex SHA-256 digest, and the
        // next call returns the same value.
        assertTrue(h.matches("[0-9a-f]{64}"));
        assertEquals(h, m.getSignatureKeyHash(c));
    }
}
