package app.installer;

import java.io.IOException;

/**
 * IOException that carries only a message.
 */
public final class InstallException2 extends IOException {
    /**
     * Carries only a message; no cause is attached.
     */
    public InstallException2(String message) {
        super(message);
    }
}
