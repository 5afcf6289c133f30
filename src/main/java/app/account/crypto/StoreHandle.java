/*
 * Type of AccountManager's storage field, which it casts to ContextStore.
 */
package app.account.crypto;

public interface StoreHandle {}
