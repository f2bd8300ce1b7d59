package app.installer;

import java.util.List;

/** An action with its id, title and arguments, written as one "id|title|a,b" line. */
public final class AppAction {
    public final String id;
    public final String title;
    public final List args;

    public AppAction(String id, String title, List args) {
        this.id = id;
        this.title = title;
        this.args = args;
    }
}
