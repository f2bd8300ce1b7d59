package app.installer;

/** Something that can show a message to the user. */
public interface MessageTarget {
    void showMessage(String message);
}
