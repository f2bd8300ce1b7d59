/*
 * Checked exception whose message is the reason a step failed.
 */
package app.installer;

public final class InstallException extends Exception {
    public InstallException(String reason) {
        super(reason);
    }
}
