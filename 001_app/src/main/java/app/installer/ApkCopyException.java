package app.installer;

import java.io.IOException;

/**
 * The APK could not be copied to the TV in either copy mode; the message holds the last copy
 * error and the TV's diagnostics.
 */
public final class ApkCopyException extends IOException {
    /**
     * Carries only a message; no cause is attached.
     */
    public ApkCopyException(String message) {
        super(message);
    }
}
