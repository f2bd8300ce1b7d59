package common;

/** A piece of text to show. */
public final class TextItem {
    public final String text;

    public TextItem(String text) {
        this.text = text;
    }
}
