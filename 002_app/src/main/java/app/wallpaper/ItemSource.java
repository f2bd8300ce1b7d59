/*
 * Contract for looking up a list of items by an integer position.
 */
package app.wallpaper;

import java.util.List;

public interface ItemSource {
    List itemsAt(int i);
}
