package common;

/** A piece of text to show. */
public final class TextItem {
    public String text;
}
