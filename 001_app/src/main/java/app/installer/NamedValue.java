/*
 * Pairs a name with a string value; ActionMapper case 12 returns the value.
 */
package app.installer;

public final class NamedValue {
    public final java.lang.String name;
    public final java.lang.String value;

    public NamedValue(java.lang.String name, java.lang.String value) {
        this.name = name;
        this.value = value;
    }
}
