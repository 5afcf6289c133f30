/*
 * Stand-in for the outside platform security API (hyperion.hap), written for this module.
 * The real interface is the platform's key manager; see TranCryptoManagerLite.
 */
package hyperion.hap;

import java.util.List;

/**
 * Generates, lists and exports named keys.
 */
public interface ICryptoManager {

    /**
     * The key's bytes, or null when no key has that alias.
     */
    byte[] exportKey(String alias);

    /**
     * Every alias that has a key.
     */
    List<String> aliases();

    /**
     * Creates a new key under the alias, replacing any earlier one.
     */
    void generateKey(String alias, int type);
}
