package app.wallpaper;

/** Loads a picture by URL at a width in pixels; the result is a Bitmap, or null. */
public interface ImageCache {
    Object loadThumbnail(Object url, Object widthPx);
}
