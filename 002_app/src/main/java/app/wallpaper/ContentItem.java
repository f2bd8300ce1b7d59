package app.wallpaper;

import android.graphics.Bitmap;

/**
 * One hero item: a top-10 title, a football match or the weather card. Its JSON form is the
 * {id,t,m,i,l,c,k,y} entry that ThumbnailLoader saves and UtilsKt.readEntry reads back.
 */
public final class ContentItem {
    public final String id;
    public final String title;
    /** Details line, or for "match" and "weather" the JSON the card is drawn from. */
    public final String subtitle;
    public final String imageUrl;
    public final String logoUrl;
    /** An ARGB colour, 0 for none. */
    public final int index;
    /** Launch spec: "ys:", "ysany:" and "web:" parts joined by "|". */
    public final String link;
    /** "match", "weather" or "". */
    public final String kind;
    /** The drawn card, made once and then kept. */
    public Bitmap bitmap;
    public Bitmap logoBitmap;

    public ContentItem(String id, String title, String subtitle, String imageUrl, String logoUrl, int index,
                       String link, String kind) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.logoUrl = logoUrl;
        this.index = index;
        this.link = link;
        this.kind = kind;
    }
}
