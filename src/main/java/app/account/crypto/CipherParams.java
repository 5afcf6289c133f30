/*
 * Holds the transformation name, key and IV that AccountManager.getCipherParams builds and caches.
 */
package app.account.crypto;

public class CipherParams {
    public final byte[] key;
    public final byte[] iv;
    public String transform;

    public CipherParams(String transform, byte[] key, byte[] iv) {
        this.transform = transform;
        this.key = key;
        this.iv = iv;
    }
}
