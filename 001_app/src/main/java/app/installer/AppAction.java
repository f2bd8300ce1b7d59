package app.installer;

import java.util.List;

/** An action with its id, title and arguments, written as one "id|title|a,b" line. */
public final class AppAction {
    public String id;
    public String title;
    public List args;
}
