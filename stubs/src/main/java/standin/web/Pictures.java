// Part of the plain web stand-in (see StandInWeb): the pictures its answers point at, drawn on
// request at the size the URL carries: team crests, flags and league marks (PNG, transparent
// around), top-10 backdrops (JPEG) and title logos (PNG), and archive landscapes (JPEG or PNG).
package standin.web;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static standin.web.StandInWeb.unit;

public final class Pictures {
    static final Pattern LOGO = Pattern.compile("/logos/(teams|countries|leagues)/(\\d+)(-dark)?/([^/]+)\\.png");
    static final Pattern TOP10 = Pattern.compile("/top10/(\\d+)/(backdrop|logo)-(\\d+)x(\\d+)\\.(jpg|png)");
    static final Pattern THUMB = Pattern.compile("/files/thumb/(\\d+)\\.\\w+/(\\d+)px-\\d+\\.(\\w+)");
    static final Pattern FILE = Pattern.compile("/files/(\\d+)\\.(\\w+)");

    /** The picture at a path, or null when the path names none. */
    static StandInWeb.Answer serve(String path) throws IOException {
        Matcher m;
        if ((m = LOGO.matcher(path)).matches()) {
            int size = clamp(Integer.parseInt(m.group(2)));
            boolean dark = m.group(3) != null;
            String kind = m.group(1), name = m.group(4);
            if (kind.equals("leagues")) return encode(mark(unit("league", name), dark, size), "png");
            int color = MatchAnswers.teamColor(Long.parseLong(name));
            return encode(kind.equals("countries") ? flag(color, size) : crest(color, dark, size), "png");
        }
        if ((m = TOP10.matcher(path)).matches()) {
            long id = Long.parseLong(m.group(1));
            int w = clamp(Integer.parseInt(m.group(3))), h = clamp(Integer.parseInt(m.group(4)));
            return m.group(2).equals("logo")
                    ? encode(titleLogo(TopTenAnswers.title(id - TopTenAnswers.ID_BASE), w, h), "png")
                    : encode(landscape(id, w, h), "jpg");
        }
        if ((m = THUMB.matcher(path)).matches()) {
            long id = Long.parseLong(m.group(1));
            int w = clamp(Integer.parseInt(m.group(2)));
            int h = clamp((int) Math.round((double) w * PictureArchiveAnswers.height(id) / PictureArchiveAnswers.width(id)));
            return encode(landscape(id, w, h), m.group(3).equals("png") ? "png" : "jpg");
        }
        if ((m = FILE.matcher(path)).matches()) {
            long id = Long.parseLong(m.group(1));
            BufferedImage img = landscape(id, clamp(PictureArchiveAnswers.width(id)), clamp(PictureArchiveAnswers.height(id)));
            return encode(img, m.group(2).equals("png") ? "png" : m.group(2).equals("tif") ? "tif" : "jpg");
        }
        return null;
    }

    static int clamp(int size) {
        return Math.max(8, Math.min(4096, size));
    }

    static StandInWeb.Answer encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return new StandInWeb.Answer(200, mime(format), out.toByteArray());
    }

    /** The content type of a picture format or file extension. */
    static String mime(String format) {
        return format.equals("png") ? "image/png" : format.equals("tif") ? "image/tiff" : "image/jpeg";
    }

    static Graphics2D paint(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    /** A club crest: a shield in the team colour with a white band; the dark variant is rimmed in white. */
    static BufferedImage crest(int rgb, boolean dark, int s) {
        BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = paint(img);
        Polygon shield = new Polygon(new int[]{s / 5, s * 4 / 5, s * 4 / 5, s / 2, s / 5},
                new int[]{s / 8, s / 8, s / 2, s * 9 / 10, s / 2}, 5);
        Color c = new Color(rgb);
        g.setColor(c);
        g.fill(shield);
        g.setClip(shield);
        g.setColor(Color.WHITE);
        g.fillRect(0, s * 2 / 5, s, s / 8);
        g.setClip(null);
        g.setStroke(new BasicStroke(s / 25f));
        g.setColor(dark ? Color.WHITE : c.darker().darker());
        g.draw(shield);
        g.dispose();
        return img;
    }

    /** A flag: three stripes (team colour, white, a darker team colour), 3:2, centred on a clear square. */
    static BufferedImage flag(int rgb, int s) {
        BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = paint(img);
        int w = s * 9 / 10, h = w * 2 / 3, x = (s - w) / 2, y = (s - h) / 2;
        Color c = new Color(rgb);
        Color[] stripes = {c, Color.WHITE, c.darker().darker()};
        for (int i = 0; i < 3; i++) {
            g.setColor(stripes[i]);
            g.fillRect(x, y + h * i / 3, w, h * (i + 1) / 3 - h * i / 3);
        }
        g.dispose();
        return img;
    }

    /** A league mark: a coloured disc with a white star; the dark variant has a white rim. */
    static BufferedImage mark(double hue, boolean dark, int s) {
        BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = paint(img);
        g.setColor(Color.getHSBColor((float) hue, 0.7f, 0.75f));
        g.fillOval(s / 10, s / 10, s * 4 / 5, s * 4 / 5);
        Polygon star = new Polygon();
        for (int i = 0; i < 10; i++) {
            double r = (i % 2 == 0 ? 0.3 : 0.12) * s, a = Math.PI * i / 5 - Math.PI / 2;
            star.addPoint((int) (s / 2 + r * Math.cos(a)), (int) (s / 2 + r * Math.sin(a)));
        }
        g.setColor(Color.WHITE);
        g.fill(star);
        if (dark) {
            g.setStroke(new BasicStroke(s / 25f));
            g.drawOval(s / 10, s / 10, s * 4 / 5, s * 4 / 5);
        }
        g.dispose();
        return img;
    }

    /** A title logo: the title in bold white, fitted to the width, on a clear ground. */
    static BufferedImage titleLogo(String title, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = paint(img);
        String text = title.contains(": ") ? title.substring(0, title.indexOf(": ")) : title;
        try {
            float size = h * 0.4f;
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.round(size));
            while (size > 8 && g.getFontMetrics(font).stringWidth(text) > w * 0.95) {
                font = font.deriveFont(size *= 0.9f);
            }
            g.setFont(font);
            int x = (w - g.getFontMetrics().stringWidth(text)) / 2, y = h / 2 + g.getFontMetrics().getAscent() / 3;
            g.setColor(new Color(0, 0, 0, 140));
            g.drawString(text, x + Math.max(1, h / 60), y + Math.max(1, h / 60));
            g.setColor(Color.WHITE);
            g.drawString(text, x, y);
        } catch (Throwable noFonts) {
            // A machine without fonts still gets a logo: a plain white bar.
            g.setColor(Color.WHITE);
            g.fillRoundRect(w / 10, h * 2 / 5, w * 4 / 5, h / 5, h / 10, h / 10);
        }
        g.dispose();
        return img;
    }

    /** A landscape: a sky in the picture's own hue, a sun, and three ridges darkening toward the front. */
    static BufferedImage landscape(long id, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = paint(img);
        float hue = (float) unit("sky", id);
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.55f, 0.35f), 0, h * 0.7f,
                Color.getHSBColor(hue + 0.08f, 0.45f, 0.95f)));
        g.fillRect(0, 0, w, h);
        int r = (int) (h * (0.06 + 0.06 * unit("sun", id)));
        g.setColor(Color.getHSBColor(0.12f, 0.3f, 1f));
        g.fillOval((int) (w * (0.15 + 0.7 * unit("sunx", id))) - r, (int) (h * 0.3) - r, 2 * r, 2 * r);
        for (int layer = 0; layer < 3; layer++) {
            Polygon ridge = new Polygon();
            ridge.addPoint(0, h);
            int steps = 12;
            for (int i = 0; i <= steps; i++) {
                double top = 0.45 + 0.12 * layer + 0.15 * unit("ridge", id, layer, i);
                ridge.addPoint(w * i / steps, (int) (h * top));
            }
            ridge.addPoint(w, h);
            g.setColor(Color.getHSBColor(hue + 0.4f, 0.35f, 0.5f - 0.15f * layer));
            g.fill((Shape) ridge);
        }
        g.dispose();
        return img;
    }
}
