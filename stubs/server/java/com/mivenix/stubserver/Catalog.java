/*
 * Stand-in for the app's API server: the catalogue, read from stubs/server/data/seed.json, and the
 * JSON shapes the app's models read for it (ListSectionEntry, TitleDetails, BundleDetails,
 * CreatorBio, Config). Keys are the models' @SerializedName names.
 */
package com.mivenix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Catalog {

    final File dataDir;
    final JsonObject seed;
    final Map<String, JsonObject> titles = new LinkedHashMap<>();
    final Map<String, JsonObject> bundles = new LinkedHashMap<>();
    final Map<String, JsonObject> creators = new LinkedHashMap<>();
    final Map<String, JsonObject> series = new LinkedHashMap<>();
    final Map<String, JsonObject> publishers = new LinkedHashMap<>();
    final Map<String, JsonObject> genres = new LinkedHashMap<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final Map<String, JsonObject> promos = new LinkedHashMap<>();
    final List<String> languages = new ArrayList<>();
    final JsonObject demo;
    final int pageSize;
    final int deviceLimit;
    final int tokenHours;
    /** Base URL of the API root (…/m/v2/), for the image and media links in answers. */
    String base = "";

    Catalog(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(dataDir, "seed.json").toPath()),
                StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        index("titles", "key", titles);
        index("bundles", "key", bundles);
        index("creators", "key", creators);
        index("series", "key", series);
        index("publishers", "key", publishers);
        index("genres", "key", genres);
        index("products", "id", products);
        index("promos", "code", promos);
        for (JsonElement e : seed.getAsJsonArray("languages")) {
            languages.add(s(e.getAsJsonObject(), "code"));
        }
        demo = seed.getAsJsonObject("demo");
        pageSize = seed.get("pageSize").getAsInt();
        deviceLimit = seed.get("deviceLimit").getAsInt();
        tokenHours = seed.get("tokenHours").getAsInt();
    }

    private void index(String array, String key, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(array)) {
            into.put(s(e.getAsJsonObject(), key), e.getAsJsonObject());
        }
    }

    // ---- small readers

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    /** A localised text: a plain string, or a map by language code with EN as the fallback. */
    static String loc(JsonElement e, String lang) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (!e.isJsonObject()) {
            return e.getAsString();
        }
        JsonObject m = e.getAsJsonObject();
        return m.has(lang) ? m.get(lang).getAsString() : m.has("EN") ? m.get("EN").getAsString() : "";
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static JsonArray stringArray(List<String> items) {
        JsonArray a = new JsonArray();
        for (String e : items) {
            a.add(e);
        }
        return a;
    }

    /** Lower case without accents, for search. */
    static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    // ---- title facts

    double price(JsonObject title) {
        JsonObject p = products.get(s(title, "product"));
        return p == null ? 0 : p.get("price").getAsDouble();
    }

    boolean comingSoon(JsonObject t) {
        return t.has("comingSoon") && t.get("comingSoon").getAsBoolean();
    }

    boolean kids(JsonObject t) {
        return t.has("kids") && t.get("kids").getAsBoolean();
    }

    /** Whether a parental-controls flag ("child": "true") hides this title. */
    boolean hidden(JsonObject t, String child) {
        return "true".equalsIgnoreCase(child) && !kids(t);
    }

    boolean bundleHidden(JsonObject b, String child) {
        for (String t : strings(b, "titles")) {
            if (hidden(titles.get(t), child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The language pair a title is shown in: the learning language first and the native one
     * second, each replaced by one the title has when it lacks it.
     */
    String[] pair(JsonObject t, String learn, String nat) {
        List<String> langs = strings(t, "langs");
        String l1 = langs.contains(learn) ? learn : langs.get(0);
        String l2 = langs.contains(nat) && !nat.equals(l1) ? nat : null;
        for (int i = 0; l2 == null && i < langs.size(); i++) {
            if (!langs.get(i).equals(l1)) {
                l2 = langs.get(i);
            }
        }
        return new String[]{l1, l2 == null ? l1 : l2};
    }

    /** A title of the catalogue, or the demo title by its key. */
    JsonObject title(String key) {
        return s(demo, "key").equals(key) ? demo : titles.get(key);
    }

    String img(String query) {
        return base + "img?" + query;
    }

    String cover(String key, boolean thumb) {
        return img("t=cover&k=" + key + (thumb ? "&s=thumb" : ""));
    }

    // ---- JSON shapes

    /** ListSectionEntry for a title (Typ 0). */
    JsonObject entry(JsonObject t, String uxlang, String lang) {
        String[] p = pair(t, lang, uxlang);
        JsonObject o = new JsonObject();
        o.addProperty("Key", s(t, "key"));
        o.addProperty("Typ", "0");
        o.addProperty("Lang1", p[0]);
        o.addProperty("Lang2", p[1]);
        o.addProperty("IsNew", t.get("isNew").getAsBoolean());
        o.addProperty("ThumbURL", cover(s(t, "key"), true));
        o.addProperty("ThumbCDN", cover(s(t, "key"), false));
        o.addProperty("Cost", price(t));
        o.addProperty("ProdID", s(t, "product"));
        o.addProperty("Title", loc(t.get("title"), uxlang));
        o.addProperty("Pages", t.get("pages").getAsInt());
        o.addProperty("Issue", s(t, "issue"));
        o.add("Gnrs", t.get("genres"));
        o.addProperty("Lvl", t.get("level").getAsInt());
        o.addProperty("CmngSoon", comingSoon(t));
        return o;
    }

    /** ListSectionEntry for a bundle (Typ 1). */
    JsonObject bundleEntry(JsonObject b, String uxlang, String lang) {
        JsonObject first = titles.get(strings(b, "titles").get(0));
        String[] p = pair(first, lang, uxlang);
        JsonObject o = new JsonObject();
        o.addProperty("Key", s(b, "key"));
        o.addProperty("Typ", "1");
        o.addProperty("Lang1", p[0]);
        o.addProperty("Lang2", p[1]);
        o.addProperty("IsNew", b.get("isNew").getAsBoolean());
        o.addProperty("ThumbURL", cover(s(b, "key"), true));
        o.addProperty("ThumbCDN", cover(s(b, "key"), false));
        o.addProperty("Cost", price(b));
        o.addProperty("ProdID", s(b, "product"));
        o.addProperty("Title", loc(b.get("title"), uxlang));
        o.addProperty("Pages", strings(b, "titles").size());
        o.addProperty("Issue", "");
        o.add("Gnrs", stringArray(bundleGenres(b)));
        o.addProperty("Lvl", b.get("level").getAsInt());
        o.addProperty("CmngSoon", false);
        return o;
    }

    /** ListSectionEntry for a creator (Typ 2). */
    JsonObject creatorEntry(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("Key", s(c, "key"));
        o.addProperty("Typ", "2");
        o.addProperty("Title", s(c, "name"));
        o.addProperty("ThumbURL", img("t=creator&k=" + s(c, "key") + "&s=thumb"));
        o.addProperty("ThumbCDN", img("t=creator&k=" + s(c, "key")));
        o.addProperty("IsNew", false);
        o.add("Gnrs", new JsonArray());
        return o;
    }

    List<String> bundleGenres(JsonObject b) {
        List<String> out = new ArrayList<>();
        for (String key : strings(b, "titles")) {
            for (String g : strings(titles.get(key), "genres")) {
                if (!out.contains(g)) {
                    out.add(g);
                }
            }
        }
        return out;
    }

    /** TitleDetails; ent is the account's LibraryTitle or null, recs adds recommendations. */
    JsonObject details(JsonObject t, String uxlang, String lang, String child, JsonObject ent, boolean recs) {
        String key = s(t, "key");
        String[] p = pair(t, lang, uxlang);
        int preview = t.get("preview").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("Lang1", p[0]);
        o.addProperty("Lang2", p[1]);
        o.addProperty("Key", key);
        o.addProperty("ProdID", s(t, "product"));
        o.addProperty("PriceWPoints", 0);
        o.addProperty("PointsNeeded", 0);
        o.addProperty("IsNew", t.get("isNew").getAsBoolean());
        o.addProperty("CmngSoon", comingSoon(t));
        o.addProperty("PrvwAvail", preview > 0 && !comingSoon(t));
        o.addProperty("PrvwPages", preview);
        o.addProperty("ThumbURL", cover(key, false));
        List<String> thumbs = new ArrayList<>();
        List<String> pages = new ArrayList<>();
        for (int n = 1; n <= preview; n++) {
            String q = "t=page&k=" + key + "&n=" + n + "&l=" + p[0];
            thumbs.add(img(q + "&s=thumb"));
            pages.add(img(q));
        }
        o.add("PrevThumbsURLs", stringArray(thumbs));
        o.add("PrevURLs", stringArray(pages));
        o.addProperty("Price", price(t));
        JsonObject pub = publishers.get(s(t, "publisher"));
        o.addProperty("PublisherKey", s(t, "publisher"));
        o.addProperty("Publisher", pub == null ? "" : s(pub, "name"));
        JsonObject ser = series.get(s(t, "series"));
        o.addProperty("SeriesKey", s(t, "series"));
        o.addProperty("Series", ser == null ? "" : loc(ser.get("name"), uxlang));
        JsonArray authors = new JsonArray();
        for (String c : strings(t, "creators")) {
            JsonObject a = new JsonObject();
            a.addProperty("Key", c);
            a.addProperty("Name", s(creators.get(c), "name"));
            authors.add(a);
        }
        o.add("Authors", authors);
        JsonArray chars = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("characters")) {
            JsonObject a = new JsonObject();
            a.addProperty("Key", s(e.getAsJsonObject(), "key"));
            a.addProperty("Name", s(e.getAsJsonObject(), "name"));
            chars.add(a);
        }
        o.add("Characters", chars);
        o.addProperty("Title", loc(t.get("title"), uxlang));
        o.addProperty("Desc", loc(t.get("desc"), uxlang));
        o.addProperty("Pages", t.get("pages").getAsInt());
        o.addProperty("Issue", s(t, "issue"));
        o.addProperty("ReleaseDate", s(t, "release"));
        o.add("Gnrs", t.get("genres"));
        o.addProperty("Lvl", t.get("level").getAsInt());
        o.addProperty("Pts", t.get("pts").getAsInt());
        JsonArray rec = new JsonArray();
        if (recs) {
            List<String> g = strings(t, "genres");
            for (JsonObject other : titles.values()) {
                if (other != t && !comingSoon(other) && !hidden(other, child) && rec.size() < pageSize) {
                    for (String og : strings(other, "genres")) {
                        if (g.contains(og)) {
                            rec.add(entry(other, uxlang, lang));
                            break;
                        }
                    }
                }
            }
        }
        o.add("Recs", rec);
        o.add("Ent", ent);
        return o;
    }

    /** CreatorBio. */
    JsonObject bio(JsonObject c, String uxlang) {
        String key = s(c, "key");
        JsonObject o = new JsonObject();
        o.addProperty("Key", key);
        o.addProperty("Name", s(c, "name"));
        o.addProperty("BioText", loc(c.get("bio"), uxlang));
        o.addProperty("PhotoURL", img("t=creator&k=" + key));
        if (c.has("video")) {
            o.addProperty("VideoTitle", loc(c.get("videoTitle"), uxlang));
            o.addProperty("VideoThumbURL", img("t=video&k=" + key));
            o.addProperty("VideoURL", base + "media/" + s(c, "video"));
        } else {
            o.addProperty("VideoURL", "");
        }
        return o;
    }

    /** Config: the code/name lists in the user's language, error texts and products. */
    JsonObject config(String uxlang) {
        JsonObject o = new JsonObject();
        JsonArray langs = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("languages")) {
            JsonObject l = new JsonObject();
            l.addProperty("Code", s(e.getAsJsonObject(), "code"));
            l.addProperty("DisplayName", loc(e.getAsJsonObject().get("name"), uxlang));
            l.addProperty("IsActive", true);
            langs.add(l);
        }
        o.add("Languages", langs);
        o.add("Genres", named("genres", "key", "Key", uxlang));
        o.add("Ages", named("ages", "code", "Code", uxlang));
        o.add("Levels", named("levels", "code", "Code", uxlang));
        o.add("BrowseSection", named("browse", "key", "Key", uxlang));
        JsonArray errs = new JsonArray();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("errors").entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("Code", Integer.parseInt(e.getKey()));
            m.addProperty("DisplayMessage", loc(e.getValue(), uxlang));
            errs.add(m);
        }
        o.add("ErrMessages", errs);
        o.addProperty("TCVersion", seed.getAsJsonObject("terms").get("version").getAsInt());
        o.add("Platforms", named("platforms", "code", "Code", uxlang));
        JsonArray prods = new JsonArray();
        for (JsonObject p : products.values()) {
            JsonObject m = new JsonObject();
            m.addProperty("ProdID", s(p, "id"));
            m.addProperty("Price", s(p, "display"));
            prods.add(m);
        }
        o.add("Products", prods);
        return o;
    }

    private JsonArray named(String array, String from, String to, String uxlang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(array)) {
            JsonObject m = new JsonObject();
            m.add(to, e.getAsJsonObject().get(from));
            m.addProperty("DisplayName", loc(e.getAsJsonObject().get("name"), uxlang));
            out.add(m);
        }
        return out;
    }

    String levelName(int code, String uxlang) {
        for (JsonElement e : seed.getAsJsonArray("levels")) {
            if (e.getAsJsonObject().get("code").getAsInt() == code) {
                return loc(e.getAsJsonObject().get("name"), uxlang);
            }
        }
        return null;
    }
}
