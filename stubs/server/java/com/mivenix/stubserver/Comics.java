/*
 * Stand-in for the app's API server: builds a title's comic package in the layout the app's reader
 * reads (storage/IOUtils.unzip, ComicFetcher, ComicReaderActivity.buildImagePaths, AudioHelper):
 * title.json, then per page n "n/page.json", "n/<LANG>.png" and per bubble
 * "n/audio_normal/<LANG>/<bubbleKey>.mp3" and "n/audio_slow/…" (a short tone written as WAV; the
 * reader names it .mp3). Also draws the placeholder pictures the server's image links answer with.
 */
package com.mivenix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Comics {

    /** Page size in page units at quality "hi"; "med" and "lo" scale it down. */
    static final int W = 800;
    static final int H = 1200;
    private static final int RATE = 4000;

    static final class Bubble {
        String key;
        int left, top, width, height, ord, line;
        String character;
    }

    static final class Frame {
        String key;
        int left, top, width, height, ord;
        final List<Bubble> bubbles = new ArrayList<>();
    }

    static final class Page {
        int number;
        String key;
        final List<Frame> frames = new ArrayList<>();
    }

    private final Catalog cat;

    Comics(Catalog cat) {
        this.cat = cat;
    }

    static double scale(String quality) {
        return "lo".equals(quality) ? 0.5 : "med".equals(quality) ? 0.75 : 1.0;
    }

    /**
     * The pages of a title: 2 or 3 frames stacked on each page, 1 or 2 bubbles in each, the lines
     * taken in turn from the seed's script starting at a place fixed by the title key.
     */
    List<Page> pages(JsonObject t) {
        String key = Catalog.s(t, "key");
        JsonArray chars = t.getAsJsonArray("characters");
        int line = Math.abs(key.hashCode());
        List<Page> pages = new ArrayList<>();
        for (int n = 1; n <= t.get("pages").getAsInt(); n++) {
            Page p = new Page();
            p.number = n;
            p.key = key + "_p" + n;
            int frames = 2 + n % 2;
            int height = (H - 100 - 20 * frames) / frames;
            for (int i = 0; i < frames; i++) {
                Frame f = new Frame();
                f.key = p.key + "_f" + (i + 1);
                f.ord = i;
                f.left = 30;
                f.top = 90 + i * (height + 20);
                f.width = W - 60;
                f.height = height;
                for (int j = 0; j < 1 + (n + i) % 2; j++) {
                    Bubble b = new Bubble();
                    b.key = f.key + "_b" + (j + 1);
                    b.ord = j;
                    b.left = 20 + j * 360;
                    b.top = 20;
                    b.width = 330;
                    b.height = Math.min(130, height / 2);
                    b.line = line++;
                    b.character = Catalog.s(chars.get((b.line) % chars.size()).getAsJsonObject(), "key");
                    f.bubbles.add(b);
                }
                p.frames.add(f);
            }
            pages.add(p);
        }
        return pages;
    }

    String text(Bubble b, String lang) {
        JsonArray script = cat.seed.getAsJsonArray("script");
        return Catalog.loc(script.get(b.line % script.size()), lang);
    }

    static int durationMs(String text) {
        return 400 + 40 * text.length();
    }

    /** Finds page, frame and bubble by keys; a null key is not looked for. */
    static Object[] find(List<Page> pages, String pageKey, String frameKey, String bubbleKey) {
        for (Page p : pages) {
            for (Frame f : p.frames) {
                for (Bubble b : f.bubbles) {
                    if ((pageKey == null || p.key.equals(pageKey)) && (frameKey == null || f.key.equals(frameKey))
                            && (bubbleKey == null || b.key.equals(bubbleKey))) {
                        return new Object[]{p, f, b};
                    }
                }
            }
        }
        return null;
    }

    // ---- the package

    /** The zip the app downloads and unzips into "<dir>/<titleKey>/". */
    byte[] pack(JsonObject t, boolean preview, String l1, String l2, String quality) throws IOException {
        double sc = scale(quality);
        String key = Catalog.s(t, "key");
        String store = preview ? "preview_" + key : key;
        List<Page> pages = pages(t);
        int count = preview ? t.get("preview").getAsInt() : pages.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            JsonObject title = new JsonObject();
            title.addProperty("SeriesKey", Catalog.s(t, "series"));
            title.addProperty("TitleKey", key);
            title.addProperty("StoreTitleKey", store);
            title.addProperty("LanguageCode1", l1);
            title.addProperty("LanguageCode2", l2);
            title.addProperty("Title1", Catalog.loc(t.get("title"), l1));
            title.addProperty("Title2", Catalog.loc(t.get("title"), l2));
            title.addProperty("IsPreview", preview);
            title.addProperty("RevisionDate", Catalog.s(t, "rev").replace(' ', 'T'));
            title.addProperty("PageWidth", (int) (W * sc));
            title.addProperty("PageHeight", (int) (H * sc));
            title.addProperty("NumPages", count);
            put(zip, "title.json", title.toString().getBytes(StandardCharsets.UTF_8));
            for (Page p : pages.subList(0, count)) {
                String dir = p.number + "/";
                put(zip, dir + "page.json",
                        pageJson(p, key, store, l1, l2, sc).toString().getBytes(StandardCharsets.UTF_8));
                for (String lang : new String[]{l1, l2}) {
                    put(zip, dir + lang + ".png", png(render(t, p, lang, sc)));
                    for (Frame f : p.frames) {
                        for (Bubble b : f.bubbles) {
                            String text = text(b, lang);
                            int voice = b.line % 3 + cat.languages.indexOf(lang);
                            String file = lang + "/" + b.key + ".mp3";
                            put(zip, dir + "audio_normal/" + file, wav(durationMs(text), voice, 1));
                            put(zip, dir + "audio_slow/" + file, wav(durationMs(text), voice, 1.6));
                        }
                    }
                }
            }
        }
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** ComicReaderPage with its Frames and Bubbles; bubble boxes are relative to their frame. */
    private JsonObject pageJson(Page p, String key, String store, String l1, String l2, double sc) {
        JsonObject page = new JsonObject();
        page.addProperty("PageKey", p.key);
        page.addProperty("TitleKey", key);
        page.addProperty("StoreTitleKey", store);
        JsonArray frames = new JsonArray();
        for (Frame f : p.frames) {
            JsonObject fo = box(f.key, f.left, f.top, f.width, f.height, f.ord, sc);
            fo.addProperty("FrameKey", f.key);
            fo.addProperty("PageKey", p.key);
            fo.addProperty("TitleKey", key);
            fo.addProperty("StoreTitleKey", store);
            JsonArray bubbles = new JsonArray();
            for (Bubble b : f.bubbles) {
                JsonObject bo = box(b.key, b.left, b.top, b.width, b.height, b.ord, sc);
                bo.addProperty("BubbleKey", b.key);
                bo.addProperty("FrameKey", f.key);
                bo.addProperty("PageKey", p.key);
                bo.addProperty("TitleKey", key);
                bo.addProperty("StoreTitleKey", store);
                bo.addProperty("CharacterKey", b.character);
                bo.addProperty("Text1", text(b, l1));
                bo.addProperty("Text2", text(b, l2));
                bo.addProperty("Phonetic1", "");
                bo.addProperty("Phonetic2", "");
                bo.addProperty("Duration1", durationMs(text(b, l1)));
                bo.addProperty("Duration2", durationMs(text(b, l2)));
                bubbles.add(bo);
            }
            fo.add("Bubbles", bubbles);
            frames.add(fo);
        }
        page.add("Frames", frames);
        return page;
    }

    private static JsonObject box(String key, int left, int top, int width, int height, int ord, double sc) {
        JsonObject o = new JsonObject();
        o.addProperty("Top", (int) (top * sc));
        o.addProperty("Left", (int) (left * sc));
        o.addProperty("Width", (int) (width * sc));
        o.addProperty("Height", (int) (height * sc));
        o.addProperty("OrdinalNumber", ord);
        return o;
    }

    // ---- pictures

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Graphics2D graphics(BufferedImage im, Color background) {
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, im.getWidth(), im.getHeight());
        return g;
    }

    static Color color(String seed, float brightness) {
        return Color.getHSBColor((float) (Math.abs(seed.hashCode()) * 0.618034 % 1), 0.35f, brightness);
    }

    /** A page in one language: its frames, a figure per bubble and the bubbles with their text. */
    BufferedImage render(JsonObject t, Page p, String lang, double sc) {
        BufferedImage im = new BufferedImage((int) (W * sc), (int) (H * sc), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(im, Color.WHITE);
        g.scale(sc, sc);
        g.setColor(Color.DARK_GRAY);
        text(g, Catalog.loc(t.get("title"), lang) + "  -  " + p.number, 30, 20, W - 60, 50, 28);
        g.setStroke(new BasicStroke(4));
        for (Frame f : p.frames) {
            g.setColor(color(f.key, 0.95f));
            g.fillRect(f.left, f.top, f.width, f.height);
            g.setColor(Color.BLACK);
            g.drawRect(f.left, f.top, f.width, f.height);
            for (Bubble b : f.bubbles) {
                int x = f.left + b.left;
                int y = f.top + b.top;
                int figureX = x + b.width / 2 - 30;
                int figureY = f.top + f.height - 120;
                g.setColor(color(b.character, 0.6f));
                g.fillOval(figureX, figureY, 60, 60);
                g.fillRoundRect(figureX - 10, figureY + 60, 80, 60, 20, 20);
                g.setColor(Color.WHITE);
                g.fillRoundRect(x, y, b.width, b.height, 40, 40);
                g.fillPolygon(new int[]{x + b.width / 2 - 15, x + b.width / 2 + 15, figureX + 30},
                        new int[]{y + b.height - 2, y + b.height - 2, Math.max(y + b.height + 10, figureY - 5)}, 3);
                g.setColor(Color.BLACK);
                g.drawRoundRect(x, y, b.width, b.height, 40, 40);
                text(g, text(b, lang), x + 15, y + 10, b.width - 30, b.height - 20, 24);
            }
        }
        g.dispose();
        return im;
    }

    /** One frame of a page, cut out at page scale: the note and LZGram pictures. */
    BufferedImage frame(JsonObject t, Page p, Frame f, String lang) {
        return render(t, p, lang, 1).getSubimage(f.left, f.top, f.width, f.height);
    }

    /** A cover, photo, banner or video still: a coloured card with a caption. */
    static BufferedImage card(String seed, String caption, int w, int h, boolean round) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = graphics(im, color(seed, 0.85f));
        g.setColor(color(seed + "*", 0.55f));
        if (round) {
            g.fillOval(w / 4, h / 8, w / 2, w / 2);
        } else {
            g.fillRect(0, h * 3 / 4, w, h / 4);
        }
        g.setColor(Color.BLACK);
        text(g, caption, w / 12, round ? h * 5 / 8 : h / 8, w * 5 / 6, h / 2, Math.max(12, Math.min(w, h) / 9));
        g.dispose();
        return im;
    }

    /** Draws text word-wrapped and centred in a box, shrinking the font until it fits. */
    private static void text(Graphics2D g, String text, int x, int y, int w, int h, int size) {
        for (; size >= 8; size -= 2) {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            FontMetrics fm = g.getFontMetrics();
            List<String> lines = new ArrayList<>();
            String current = "";
            for (String word : text.split(" ")) {
                String next = current.isEmpty() ? word : current + " " + word;
                if (fm.stringWidth(next) > w && !current.isEmpty()) {
                    lines.add(current);
                    current = word;
                } else {
                    current = next;
                }
            }
            lines.add(current);
            int height = lines.size() * fm.getHeight();
            if (height <= h || size <= 8) {
                int top = y + (h - height) / 2 + fm.getAscent();
                for (String line : lines) {
                    g.drawString(line, x + (w - fm.stringWidth(line)) / 2, top);
                    top += fm.getHeight();
                }
                return;
            }
        }
    }

    // ---- sound

    /**
     * A spoken-like tone: 4 kHz, 8-bit mono PCM in a WAV container, pulsing at syllable pace;
     * voice shifts the pitch, stretch slows it down.
     */
    static byte[] wav(int durationMs, int voice, double stretch) {
        int samples = (int) (RATE * durationMs * stretch / 1000);
        double freq = 200 + 35 * voice;
        double syllable = 0.22 * stretch;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        int32(out, 36 + samples);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        int32(out, 16);
        int16(out, 1);
        int16(out, 1);
        int32(out, RATE);
        int32(out, RATE);
        int16(out, 1);
        int16(out, 8);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        int32(out, samples);
        for (int i = 0; i < samples; i++) {
            double time = (double) i / RATE;
            double envelope = Math.pow(Math.sin(Math.PI * time / syllable), 2);
            out.write(128 + (int) (90 * envelope * Math.sin(2 * Math.PI * freq * time)));
        }
        return out.toByteArray();
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        int16(out, v & 0xffff);
        int16(out, v >>> 16);
    }

    private static void int16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }
}
