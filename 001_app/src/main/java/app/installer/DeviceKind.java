/*
 * Two device kinds, TV or BOX, stored in DeviceInfo.kind.
 */
package app.installer;

public enum DeviceKind {
    TV,
    BOX
}
