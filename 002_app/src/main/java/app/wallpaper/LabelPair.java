/*
 * Immutable holder that pairs a title and subtitle with two doubles, weight and scale, each set
 * once in the constructor.
 */
package app.wallpaper;

public final class LabelPair {
    public final double weight;
    public final double scale;
    public final String title;
    public final String subtitle;

    public LabelPair(double weight, double scale, String title, String subtitle) {
        this.weight = weight;
        this.scale = scale;
        this.title = title;
        this.subtitle = subtitle;
    }
}
