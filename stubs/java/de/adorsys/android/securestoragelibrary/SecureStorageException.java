// Stand-in for the secure storage library's checked exception (see SecurePreferences).
package de.adorsys.android.securestoragelibrary;

public class SecureStorageException extends Exception {
    public SecureStorageException(String message) {
        super(message);
    }
}
