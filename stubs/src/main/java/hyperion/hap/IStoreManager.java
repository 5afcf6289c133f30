/*
 * Stand-in for the outside platform security API (hyperion.hap), written for this module.
 * The real interface is the platform's protected string store; see TranStoreManagerLite.
 */
package hyperion.hap;

/**
 * A persistent key-value store of strings.
 */
public interface IStoreManager {

    void saveString(String key, String value);

    /**
     * The saved value, or null when nothing was saved under the key.
     */
    String loadString(String key);
}
