package io.github.muntashirakon.adb;

/**
 * Replacement for libadb-android's exception of the same name: the device does not know this
 * client's key, so the user has to pair it by code first. Checked, because the installer catches
 * it by name.
 */
public final class AdbPairingRequiredException extends Exception {
    public AdbPairingRequiredException(String message) {
        super(message);
    }
}
