/*
 * Enum with two constants, INSTALL and RESTORE, and no behavior.
 */
package app.installer;

public enum OperationMode {
    INSTALL,
    RESTORE
}
