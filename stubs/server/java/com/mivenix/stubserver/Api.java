/*
 * Stand-in for the app's API server: answers each POST m.aspx/<call> of the app's
 * network/TaskService from in-memory state seeded by Catalog (accounts with their devices, tokens,
 * library entitlements, orders, notes, LZGrams, claimed promos and support threads), with the
 * error codes of network/ApiHelper. Answers are wrapped as model/CallResultWrapper reads them:
 * {"d":{"r":code,"c":failed request,"d":data}}.
 */
package com.mivenix.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.mivenix.stubserver.Catalog.array;
import static com.mivenix.stubserver.Catalog.loc;
import static com.mivenix.stubserver.Catalog.s;
import static com.mivenix.stubserver.Catalog.strings;

/**
 * Every call runs against state held only in this object's maps and lists, so it is lost when the
 * server stops. The synchronized entry points (call, upload, download, lzgramVideo, accountPage,
 * expireTokens and a block in image) share this object's lock, which guards those maps; answer and
 * its helpers rely on running under it.
 */
final class Api {
    /** Where password-reset links point: the host of the app's sign-in screen's link filter. */
    static final String RESET_LINK_ROOT = "https://reset.mivenix.example";

    /** An API error: the call answers with this code in "r". */
    static final class Fail extends RuntimeException {
        /**
         * The number put in "r" of the answer; call copies it there and upload does the same in
         * its shorter result.
         */
        final int code;

        Fail(int code) {
            // The two false flags turn off suppression and the stack trace, so throwing a Fail is
            // cheap; it is thrown for every refused call, not only for real errors.
            super("API error " + code, null, false, false);
            this.code = code;
        }
    }

    /**
     * lastUse is written as "yyyy-MM-dd" by signUp and loginDevice and is shown to the app as
     * LastUse in the OtherDevices list.
     */
    static final class Device {
        String id, name, platform, lastUse;
    }

    /**
     * A session: the "tkn" value is the key of the tokens map, and this object holds what that
     * value grants.
     */
    static final class Token {
        Account account;
        String deviceId;
        /**
         * Epoch milliseconds, set by issue; expireTokens sets it to 0, so session answers 103 on
         * the next use.
         */
        long expires;
    }

    /** A title in an account's library: a full copy or a preview. */
    static final class Ent {
        /**
         * key is this entry's own "E<n>" name, while the account's ents map is keyed by titleKey;
         * ent() accepts either. promo is "" unless grant got a code.
         */
        String key, titleKey, lang1, lang2, purchased, promo = "";
        /**
         * isNew starts true and is set again by each grant; only saveLastRead clears it, and
         * status counts the true ones as UnreadEnts.
         */
        boolean preview, isNew = true, read, lastZoom;
        /**
         * The reading position that saveLastRead stores; until the first save these are null,
         * except lastLang, which grant sets to the first language of the pair.
         */
        String lastReadOn, lastPage, lastScene, lastBubble, lastLang;
    }

    /**
     * One note per bubble: saveNote drops any earlier note with the same bubble key before adding
     * this one.
     */
    static final class Note {
        String titleKey, pageKey, sceneKey, bubbleKey, lang1, lang2;
    }

    /**
     * type is "0" for the free orders of orderTitle and orderBundle and "1" for titles a promo
     * grants; display holds "Free" or the promo code.
     */
    static final class Order {
        String key, time, title, lang1, lang2, display, type;
    }

    static final class LzGram {
        String key, titleKey, pageKey, sceneKey, bubbleKey, lang, text, created;
        /**
         * Whole seconds rounded up from the text's spoken length, filled in by upload.
         */
        int seconds;
        byte[] video;
    }

    /**
     * mine marks messages the account wrote; status and message() read it to count unread messages
     * and to choose AuthorKey.
     */
    static final class Message {
        String key, threadKey, type, lang, author, body;
        boolean mine, read;
        long time;
    }

    static final class SupportThread {
        String key, type;
        long started;
        /**
         * In the order written; supportThreads reverses this list so the newest message comes
         * first.
         */
        final List<Message> messages = new ArrayList<>();
    }

    static final class Account {
        /**
         * resetToken is set by sendPasswordReset and cleared after one successful resetPassword,
         * so each link works once.
         */
        String login, pass, name, email, dob, lang, learn, resetToken;
        boolean contact;
        List<String> genres = new ArrayList<>();
        final List<Device> devices = new ArrayList<>();
        /**
         * Keyed by title key in insertion order; grant removes and puts an entry again, so a
         * re-granted title moves to the end, which get_library shows first.
         */
        final Map<String, Ent> ents = new LinkedHashMap<>();
        final List<Note> notes = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        /**
         * Promo code to the time it was claimed; claim checks this map so a code counts once per
         * account.
         */
        final Map<String, String> promos = new LinkedHashMap<>();
        final List<LzGram> lzgrams = new ArrayList<>();
        final List<SupportThread> threads = new ArrayList<>();

        /**
         * Linear search by device id; null when the id is not on the account, which session reads
         * as a removed device.
         */
        Device device(String id) {
            for (Device d : devices) {
                if (d.id.equals(id)) {
                    return d;
                }
            }
            return null;
        }
    }

    /** An LZGram upload announced by get_lzgram_uploadurl and not yet received. */
    static final class Upload {
        /**
         * The account that asked for the link; upload refuses a token of any other account with
         * 102.
         */
        Account account;
        String titleKey, lang, pageKey, sceneKey, bubbleKey;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The calls that need a signed-in account (a valid "tkn" header). */
    private static final List<String> ACCOUNT_CALLS = Arrays.asList("get_account_short", "get_status",
            "get_library", "get_entitlement", "order_title", "order_preview", "order_bundle", "check_bundle_preorder",
            "order_history", "get_title_download_with_quality", "save_lastread", "save_note", "get_notebook",
            "update_account", "update_pass", "update_langs", "update_genre_prefs", "get_promos", "claim_promocode",
            "create_support_message", "get_support_treads", "get_online_account_url", "deauthorize",
            "get_lzgram_uploadurl", "get_lzgrams", "delete_lzgram");

    private final Catalog cat;
    private final Comics comics;
    /**
     * Keyed by the lower-cased login, so "Ann" and "ann" are one account; signUp, loginDevice and
     * the reset calls all lower-case before looking up.
     */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /**
     * Random secret to session; entries leave only through update_pass and deauthorize, and
     * expired ones stay, answering 103.
     */
    private final Map<String, Token> tokens = new HashMap<>();
    /** Built packages by title, copy, languages and quality; and the download links handed out. */
    private final Map<String, byte[]> packages = new HashMap<>();
    /**
     * Random or demo link id to zip bytes; entries are kept after a download, so the same link can
     * be fetched again.
     */
    private final Map<String, byte[]> downloads = new HashMap<>();
    /**
     * Upload link id to the announced LZGram; upload removes the entry once a video is stored.
     */
    private final Map<String, Upload> uploads = new HashMap<>();
    /**
     * Random code to lower-cased login for the pages that accountPage serves.
     */
    private final Map<String, String> accountPages = new HashMap<>();
    /**
     * Each "sent" mail as plain text (To, Subject, blank line, body); nothing here delivers it.
     */
    final List<String> mails = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * One counter for every prefix, so keys are unique across kinds: an entitlement "E1" followed
     * by an order gets "O2".
     */
    private int counter;
    /** scheme://host:port of this server, for links outside the API root. */
    String root = "";

    /**
     * Only the account fields read here are seeded; devices, library, promos and the rest start
     * empty for every seeded account.
     */
    Api(Catalog cat) {
        this.cat = cat;
        this.comics = new Comics(cat);
        for (JsonElement e : cat.seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.login = s(o, "login");
            a.pass = s(o, "pass");
            a.name = s(o, "name");
            a.email = s(o, "email");
            a.dob = s(o, "dob");
            a.lang = s(o, "lang");
            a.learn = s(o, "learn");
            a.genres = strings(o, "genres");
            // The map key is lower-cased while login keeps its case for display and mails.
            accounts.put(a.login.toLowerCase(Locale.ROOT), a);
        }
    }

    // ---- plumbing

    /** The wrapped answer to one call, or null for a call this server does not have. */
    synchronized String call(String name, String body, String tkn) throws IOException {
        // The result object is built up even on failure so that every outcome, success or Fail,
        // goes through the same wrapping at the end.
        JsonObject result = new JsonObject();
        JsonObject req = null;
        try {
            JsonElement parsed;
            try {
                // An empty or blank body counts as an empty request, so calls with no parameters
                // need no body; text that is not JSON answers 2.
                parsed = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body);
            } catch (JsonParseException e) {
                throw new Fail(2);
            }
            // Valid JSON that is not an object (an array or a bare string) also answers 2, since
            // every lookup below reads named fields.
            if (!parsed.isJsonObject()) {
                throw new Fail(2);
            }
            req = parsed.getAsJsonObject();
            // answer gives null only for a name it does not serve; that null leaves call unwrapped
            // so the caller can answer the request another way.
            JsonElement data = answer(name, req, tkn);
            if (data == null) {
                return null;
            }
            // Success always carries "c" as JSON null next to the data, matching the layout the
            // failure branch fills.
            result.addProperty("r", 0);
            result.add("c", JsonNull.INSTANCE);
            result.add("d", data);
        } catch (Fail f) {
            // The failed request is echoed as "c" with the method name; pageidx is the only
            // parameter copied back, and only when the request had it.
            result.addProperty("r", f.code);
            JsonObject failed = new JsonObject();
            failed.addProperty("method", name);
            if (req != null && req.has("pageidx")) {
                JsonObject params = new JsonObject();
                params.addProperty("pageidx", s(req, "pageidx"));
                failed.add("parameters", params);
            }
            result.add("c", failed);
        } catch (RuntimeException e) {
            e.printStackTrace();
            result.addProperty("r", 1);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("d", result);
        return GSON.toJson(wrapper);
    }

    /**
     * Parses as a double and truncates, so "2.7" gives 2 and "-0.5" gives 0; a missing or blank
     * value gives 0 and any other text answers 2.
     */
    private static int num(JsonObject req, String key) {
        String v = s(req, key).trim();
        try {
            return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw new Fail(2);
        }
    }

    /**
     * The interface language falls back to "EN" when uxlang is absent or not one of the
     * catalogue's languages.
     */
    private String ux(JsonObject req) {
        String v = s(req, "uxlang");
        return cat.languages.contains(v) ? v : "EN";
    }

    /**
     * The learning language falls back to the interface language, so a request with neither gets
     * "EN".
     */
    private String lang(JsonObject req) {
        String v = s(req, "lang");
        return cat.languages.contains(v) ? v : ux(req);
    }

    /**
     * A new SimpleDateFormat per call, since that class must not be shared between threads; it
     * formats in the JVM's default time zone.
     */
    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    private static String now() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    /**
     * Called only under the Api lock, so the ++ is not raced; keys are never reused while the
     * server runs.
     */
    private String newKey(String prefix) {
        return prefix + (++counter);
    }

    /**
     * 130 random bits in base 32 give at most 26 characters; used wherever a value must not be
     * guessable (tokens, links, reset codes).
     */
    private String secret() {
        return new BigInteger(130, random).toString(32);
    }

    // ---- sessions

    private String issue(Account a, String deviceId) {
        // deviceId may be null (sign-up without a device, password reset); such a token is not
        // tied to a device and so never fails with 110.
        String value = secret();
        Token t = new Token();
        t.account = a;
        t.deviceId = deviceId;
        // The long literal makes the product long: with tokenHours 24 the token lasts 86,400,000
        // ms, and a large hour count cannot wrap around int.
        t.expires = System.currentTimeMillis() + cat.tokenHours * 3600_000L;
        tokens.put(value, t);
        return value;
    }

    /**
     * The account of a "tkn" header. A required session fails with 102 (unknown token), 103
     * (expired) or 110 (its device was removed); an optional one is null unless expired.
     */
    private Account session(String tkn, boolean required) {
        // A null or empty header is treated like an unknown token, so anonymous calls to public
        // lists work and account calls get 102.
        Token t = tkn == null || tkn.isEmpty() ? null : tokens.get(tkn);
        if (t == null) {
            if (required) {
                throw new Fail(102);
            }
            return null;
        }
        // Expiry is checked before the device and even for optional sessions, so a stale token
        // makes public calls such as get_home fail with 103 too.
        if (t.expires < System.currentTimeMillis()) {
            throw new Fail(103);
        }
        // When deauthorize or a replacing login removes a device, every other token issued for
        // that device fails here from then on.
        if (t.deviceId != null && t.account.device(t.deviceId) == null) {
            if (required) {
                throw new Fail(110);
            }
            return null;
        }
        return t.account;
    }

    /**
     * Tokens stay in the map with expires 0, so each one answers 103 rather than 102 until it is
     * replaced.
     */
    synchronized void expireTokens() {
        for (Token t : tokens.values()) {
            t.expires = 0;
        }
    }

    // ---- the calls

    private JsonElement answer(String name, JsonObject req, String tkn) throws IOException {
        // child is read once here for get_title_details; the list, search and bundle helpers read
        // it from the request themselves.
        String child = s(req, "child");
        switch (name) {
            case "get_config":
                return cat.config(ux(req));
            case "get_tc": {
                // Body is localized with the raw uxlang, not through ux(), so an unknown code goes
                // to loc unchanged.
                JsonObject terms = cat.seed.getAsJsonObject("terms");
                JsonObject o = new JsonObject();
                o.addProperty("Body", loc(terms.get("body"), s(req, "uxlang")));
                o.add("Version", terms.get("version"));
                return o;
            }
            case "get_home":
                return home(req, session(tkn, false));
            case "get_browse":
                return browse(req, session(tkn, false));
            case "get_list_page":
                return section(s(req, "listkey"), num(req, "pageidx"), req, session(tkn, false));
            case "get_titles_by_genre":
                // Each of these three lists fails with its own code when its key is unknown,
                // before section is built; the lists then fill with no account, so picks do not
                // apply.
                return byKey(cat.genres.containsKey(s(req, "genrecode")), 207, "genre_" + s(req, "genrecode"), req);
            case "get_titles_by_series":
                return byKey(cat.series.containsKey(s(req, "serieskey")), 306, "series_" + s(req, "serieskey"), req);
            case "get_titles_by_publisher":
                return byKey(cat.publishers.containsKey(s(req, "publisherkey")), 2,
                        "publisher_" + s(req, "publisherkey"), req);
            case "search":
                return search(req);
            case "get_title_details": {
                JsonObject t = cat.titles.get(s(req, "titlekey"));
                // A title hidden for the request's child value answers 304 exactly like a title
                // that does not exist.
                if (t == null || cat.hidden(t, child)) {
                    throw new Fail(304);
                }
                Account a = session(tkn, false);
                Ent e = a == null ? null : a.ents.get(s(t, "key"));
                // The account's entitlement, when there is one, is attached as a LibraryTitle;
                // without a session the details carry null in its place.
                return cat.details(t, ux(req), lang(req), child, e == null ? null : libraryTitle(e), true);
            }
            case "get_author_bio": {
                JsonObject c = cat.creators.get(s(req, "key"));
                if (c == null) {
                    throw new Fail(307);
                }
                return cat.bio(c, ux(req));
            }
            case "get_bundle_details":
                return bundleDetails(req, session(tkn, false));
            case "get_demo_title":
                return demoTitle(req);
            case "lookup_word":
                return lookupWord(req);
            case "sign_up":
                return new JsonPrimitive(signUp(req));
            case "login_device":
                return loginDevice(req);
            case "send_login_lookup":
                return sendLoginLookup(req);
            case "send_password_reset":
                return sendPasswordReset(req);
            case "reset_password_with_token":
                return new JsonPrimitive(resetPassword(req));
            default:
                // Account calls need a session that passes, so 102, 103 or 110 comes back before
                // any account call is dispatched; a name in neither switch gives null.
                return ACCOUNT_CALLS.contains(name) ? accountCall(name, req, session(tkn, true), tkn) : null;
        }
    }

    /** The calls that need a signed-in account. */
    private JsonElement accountCall(String name, JsonObject req, Account a, String tkn) throws IOException {
        // Every case here receives the account that session returned; tkn is passed on only for
        // update_pass and deauthorize, which replace or drop the caller's own token.
        switch (name) {
            case "get_account_short":
                return account(a);
            case "get_status":
                return status(a, s(req, "lastmsgkey"));
            case "get_library": {
                List<JsonObject> titles = new ArrayList<>();
                // Inserting at index 0 reverses the insertion order, so the latest granted or
                // upgraded title is listed first.
                for (Ent e : a.ents.values()) {
                    titles.add(0, libraryTitle(e));
                }
                return page(titles, num(req, "pageidx"), "Titles", new JsonObject());
            }
            case "get_entitlement":
                return libraryTitle(ent(a, s(req, "titlekey")));
            case "order_title":
                return new JsonPrimitive(orderTitle(a, req));
            case "order_preview":
                return new JsonPrimitive(orderPreview(a, s(req, "titlekey")));
            case "order_bundle":
                return new JsonPrimitive(orderBundle(a, req));
            case "check_bundle_preorder":
                return new JsonPrimitive(checkBundle(a, s(req, "bundlekey")));
            case "order_history": {
                List<JsonObject> orders = new ArrayList<>();
                for (Order o : a.orders) {
                    orders.add(0, order(o));
                }
                JsonObject history = page(orders, num(req, "pageidx"), "Orders", new JsonObject());
                // page() reports 1 page for an empty list, so the count is overwritten after the
                // page is built.
                if (orders.isEmpty()) {
                    // The app reads a page count of 0 as "no purchases yet".
                    history.addProperty("PageCnt", 0);
                }
                return history;
            }
            case "get_title_download_with_quality":
                return titleDownload(a, req);
            case "save_lastread":
                return new JsonPrimitive(saveLastRead(a, req));
            case "save_note":
                return new JsonPrimitive(saveNote(a, req));
            case "get_notebook": {
                List<JsonObject> notes = new ArrayList<>();
                for (Note n : a.notes) {
                    notes.add(0, note(n));
                }
                return page(notes, num(req, "pageidx"), "Notes", new JsonObject());
            }
            case "update_account":
                return new JsonPrimitive(updateAccount(a, req));
            case "update_pass": {
                // The old password must match before the new one is checked, so a wrong old
                // password gives 100 even when the new one is also invalid.
                if (!a.pass.equals(s(req, "oldpass"))) {
                    throw new Fail(100);
                }
                if (!validPass(s(req, "pass"))) {
                    throw new Fail(201);
                }
                a.pass = s(req, "pass");
                // Only the calling token is swapped: the reply is a new token for the same device,
                // and other sessions of the account keep working.
                Token old = tokens.remove(tkn);
                return new JsonPrimitive(issue(a, old.deviceId));
            }
            case "update_langs": {
                if (!cat.languages.contains(s(req, "uxlang")) || !cat.languages.contains(s(req, "lang"))) {
                    throw new Fail(203);
                }
                a.lang = s(req, "uxlang");
                a.learn = s(req, "lang");
                return new JsonPrimitive(true);
            }
            case "update_genre_prefs":
                // genres() throws 207 on any unknown code before the account is touched, so a
                // failing update leaves the old preferences.
                a.genres = genres(s(req, "genres"));
                return new JsonPrimitive(true);
            case "get_promos": {
                List<JsonObject> promos = new ArrayList<>();
                for (String code : a.promos.keySet()) {
                    promos.add(promo(a, code));
                }
                return array(promos);
            }
            case "claim_promocode": {
                // Codes are matched trimmed and upper-cased: " spring " is looked up as "SPRING".
                String code = s(req, "promocode").trim().toUpperCase(Locale.ROOT);
                if (!cat.promos.containsKey(code)) {
                    throw new Fail(206);
                }
                // claim does nothing for a code the account already has, so a second claim answers
                // the same promo without granting anything again.
                claim(a, code);
                return promo(a, code);
            }
            case "create_support_message":
                return supportMessage(a, req);
            case "get_support_treads":
                return supportThreads(a, num(req, "pageidx"));
            case "get_online_account_url": {
                // A fresh code on each call; all of them keep pointing at the account, since
                // nothing removes entries from accountPages.
                String code = secret();
                accountPages.put(code, a.login.toLowerCase(Locale.ROOT));
                return new JsonPrimitive(cat.base + "account/" + code);
            }
            case "deauthorize": {
                // The token is known to exist here because session already accepted it.
                Token t = tokens.remove(tkn);
                if (t.deviceId != null) {
                    // Removing the device, and not only this token, makes other tokens issued to
                    // the same device fail with 110.
                    a.devices.remove(a.device(t.deviceId));
                }
                return new JsonPrimitive(true);
            }
            case "get_lzgram_uploadurl":
                return new JsonPrimitive(uploadUrl(a, req));
            case "get_lzgrams": {
                List<JsonObject> grams = new ArrayList<>();
                for (LzGram g : a.lzgrams) {
                    grams.add(0, lzgram(g));
                }
                return page(grams, num(req, "pageidx"), "LZGrams", new JsonObject());
            }
            case "delete_lzgram": {
                // Only the first LZGram with the key is removed; 317 when the account has none
                // with it.
                for (Iterator<LzGram> it = a.lzgrams.iterator(); it.hasNext(); ) {
                    if (it.next().key.equals(s(req, "lzgramkey"))) {
                        it.remove();
                        return new JsonPrimitive(true);
                    }
                }
                throw new Fail(317);
            }
            default:
                // Reached only if a name is in ACCOUNT_CALLS but has no case here; call answers
                // such an error with code 1.
                throw new IllegalStateException(name);
        }
    }

    // ---- lists

    /** One page of a list: "listName" holds the items, with PageIdx and PageCnt. */
    private JsonObject page(List<? extends JsonElement> all, int index, String listName, JsonObject into) {
        // into lets callers add their own fields (Key and Title, SearchTerm) to the same object
        // that receives the page fields.
        int size = cat.pageSize;
        // Rounding up with at least one page: with pageSize 10 and 25 items there are 3 pages and
        // index 2 gives items 20 to 24; an empty list has one empty page, and index 1 answers 302.
        int count = Math.max(1, (all.size() + size - 1) / size);
        if (index < 0 || index >= count) {
            throw new Fail(302);
        }
        // The Math.min bound keeps the last page short instead of running past the list.
        into.add(listName, array(all.subList(index * size, Math.min(all.size(), (index + 1) * size))));
        into.addProperty("PageIdx", index);
        into.addProperty("PageCnt", count);
        return into;
    }

    /**
     * The entries of a list key: "new", "free", "picks", "coming", "all", "bundles", "creators",
     * "browse_level_N", "genre_X", "series_X", "publisher_X"; null for an unknown key.
     */
    private List<JsonObject> entries(String key, String ux, String lang, String child, Account a) {
        // The bundle and creator lists are built before the key check, so they ignore the title
        // filters below, and creators ignore child.
        List<JsonObject> out = new ArrayList<>();
        if (key.equals("bundles")) {
            for (JsonObject b : cat.bundles.values()) {
                if (!cat.bundleHidden(b, child)) {
                    out.add(cat.bundleEntry(b, ux, lang));
                }
            }
            return out;
        }
        if (key.equals("creators")) {
            for (JsonObject c : cat.creators.values()) {
                out.add(cat.creatorEntry(c));
            }
            return out;
        }
        // Text after the first underscore: "genre_scifi" gives "scifi"; a key without one, such as
        // "new", gives the whole key because indexOf returns -1.
        String arg = key.substring(key.indexOf('_') + 1);
        // && binds tighter than ||, so each prefixed key counts only when its argument is in the
        // catalogue; a browse level counts only when levelName knows it, so "browse_level_x"
        // (level -1) depends on levelName for -1.
        boolean known = key.equals("new") || key.equals("free") || key.equals("picks") || key.equals("coming")
                || key.equals("all") || key.startsWith("genre_") && cat.genres.containsKey(arg)
                || key.startsWith("series_") && cat.series.containsKey(arg)
                || key.startsWith("publisher_") && cat.publishers.containsKey(arg)
                || key.startsWith("browse_level_") && cat.levelName(level(key), ux) != null;
        if (!known) {
            return null;
        }
        for (JsonObject t : cat.titles.values()) {
            boolean soon = cat.comingSoon(t);
            boolean in;
            if (key.equals("new")) {
                in = t.get("isNew").getAsBoolean() && !soon;
            } else if (key.equals("free")) {
                in = cat.price(t) == 0 && !soon;
            } else if (key.equals("coming")) {
                in = soon;
            } else if (key.equals("picks")) {
                in = !soon && (a == null || !a.ents.containsKey(s(t, "key")));
                // Picks leave out anything already in the library, previews included, and when the
                // account has genre preferences keep only titles sharing one of them; without an
                // account or preferences any released title qualifies.
                boolean liked = a == null || a.genres.isEmpty();
                for (String g : strings(t, "genres")) {
                    liked = liked || a.genres.contains(g);
                }
                in &= liked;
            } else if (key.startsWith("genre_")) {
                in = strings(t, "genres").contains(arg);
            } else if (key.startsWith("series_")) {
                in = s(t, "series").equals(arg);
            } else if (key.startsWith("publisher_")) {
                in = s(t, "publisher").equals(arg);
            } else if (key.startsWith("browse_level_")) {
                in = t.get("level").getAsInt() == level(key);
            } else {
                in = true;
            }
            // Hidden titles are dropped after the list test, so every title-based list applies the
            // same child rule.
            if (in && !cat.hidden(t, child)) {
                out.add(cat.entry(t, ux, lang));
            }
        }
        return out;
    }

    /**
     * Any suffix that is not an integer gives -1.
     */
    private static int level(String key) {
        try {
            return Integer.parseInt(key.substring("browse_level_".length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Called only after entries accepted the key, so the map lookups below find their entry;
     * seed-defined names win over the generated ones.
     */
    private String listName(String key, String ux) {
        String arg = key.substring(key.indexOf('_') + 1);
        JsonObject lists = cat.seed.getAsJsonObject("lists");
        // Genre and series names are localized; a publisher name is read as one plain string.
        if (lists.has(key)) {
            return loc(lists.get(key), ux);
        } else if (key.startsWith("genre_")) {
            return loc(cat.genres.get(arg).get("name"), ux);
        } else if (key.startsWith("series_")) {
            return loc(cat.series.get(arg).get("name"), ux);
        } else if (key.startsWith("publisher_")) {
            return s(cat.publishers.get(arg), "name");
        }
        return cat.levelName(level(key), ux);
    }

    /** ListSection: one page of a list, 301 for an unknown list. */
    private JsonObject section(String key, int index, JsonObject req, Account a) {
        // entries returns null only for an unknown key, which is the 301 case; a bad page index
        // then fails inside page with 302.
        List<JsonObject> all = entries(key, ux(req), lang(req), s(req, "child"), a);
        if (all == null) {
            throw new Fail(301);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Key", key);
        o.addProperty("Title", listName(key, ux(req)));
        return page(all, index, "Contents", o);
    }

    /**
     * The caller checks the key and picks the error code, so each lookup call fails with its own
     * code before the list is built.
     */
    private JsonObject byKey(boolean known, int error, String key, JsonObject req) {
        if (!known) {
            throw new Fail(error);
        }
        return section(key, num(req, "pageidx"), req, null);
    }

    /**
     * The image link carries the banner id as "b" so that image() can find this banner again; the
     * click link is made absolute with root.
     */
    private JsonObject banner(JsonObject b, String id, String ux) {
        JsonObject o = new JsonObject();
        o.addProperty("ImageURL", cat.img("t=banner&b=" + id + "&l=" + ux));
        o.addProperty("Link", root + s(b, "link"));
        o.addProperty("Actn", s(b, "action"));
        return o;
    }

    /**
     * Banner ids are the array index for the main banners and the literal names "banner2" and
     * "banner3", which image() resolves as home fields.
     */
    private JsonObject home(JsonObject req, Account a) {
        JsonObject home = cat.seed.getAsJsonObject("home");
        String ux = ux(req);
        JsonObject o = new JsonObject();
        JsonArray main = new JsonArray();
        JsonArray banners = home.getAsJsonArray("banners");
        for (int i = 0; i < banners.size(); i++) {
            main.add(banner(banners.get(i).getAsJsonObject(), String.valueOf(i), ux));
        }
        o.add("MainBanner", main);
        o.add("Banner2", banner(home.getAsJsonObject("banner2"), "banner2", ux));
        o.add("Banner3", banner(home.getAsJsonObject("banner3"), "banner3", ux));
        // A section key in the seed that entries does not know makes section throw 301, which
        // fails the whole get_home call.
        o.add("Sections", sections(strings(home, "sections"), req, a));
        return o;
    }

    /** Page 0 of each list that has entries. */
    private JsonArray sections(List<String> keys, JsonObject req, Account a) {
        // Only page 0 of each list is returned; lists that are empty for this request (for example
        // all hidden for the child) are left out.
        JsonArray out = new JsonArray();
        for (String key : keys) {
            JsonObject sec = section(key, 0, req, a);
            if (sec.getAsJsonArray("Contents").size() > 0) {
                out.add(sec);
            }
        }
        return out;
    }

    /**
     * The first browse entry whose key equals the request's section wins; no match answers 300.
     */
    private JsonObject browse(JsonObject req, Account a) {
        for (JsonElement e : cat.seed.getAsJsonArray("browse")) {
            JsonObject b = e.getAsJsonObject();
            if (s(b, "key").equals(s(req, "section"))) {
                List<String> keys = new ArrayList<>();
                for (String list : strings(b, "lists")) {
                    // "@genres" expands to one list per catalogue genre and "@levels" to one per
                    // seed level code, in their stored order.
                    if (list.equals("@genres")) {
                        for (String g : cat.genres.keySet()) {
                            keys.add("genre_" + g);
                        }
                    } else if (list.equals("@levels")) {
                        for (JsonElement l : cat.seed.getAsJsonArray("levels")) {
                            keys.add("browse_level_" + l.getAsJsonObject().get("code").getAsInt());
                        }
                    } else {
                        keys.add(list);
                    }
                }
                JsonObject o = new JsonObject();
                o.add("Sections", sections(keys, req, a));
                return o;
            }
        }
        throw new Fail(300);
    }

    /** SearchResultsPage: titles, bundles and creators whose names hold the search term. */
    private JsonObject search(JsonObject req) {
        // The reply echoes the term as sent; matching uses the trimmed, folded form.
        String term = s(req, "srchFor");
        String q = Catalog.fold(term.trim());
        String ux = ux(req);
        String child = s(req, "child");
        List<JsonObject> results = new ArrayList<>();
        // A blank term gives no results, so the answer is one empty page rather than every title.
        if (!q.isEmpty()) {
            for (JsonObject t : cat.titles.values()) {
                // toString of the JSON value gives its JSON text, so for a title with several
                // localized names every language is searched at once.
                StringBuilder names = new StringBuilder(t.get("title").toString());
                JsonObject ser = cat.series.get(s(t, "series"));
                names.append(ser == null ? "" : ser.get("name").toString());
                names.append(s(cat.publishers.get(s(t, "publisher")), "name"));
                for (String c : strings(t, "creators")) {
                    names.append(' ').append(s(cat.creators.get(c), "name"));
                }
                // A title matches on its own name, series, publisher or any creator's name;
                // bundles match on title only and creators on name only.
                if (Catalog.fold(names.toString()).contains(q) && !cat.hidden(t, child)) {
                    results.add(cat.entry(t, ux, lang(req)));
                }
            }
            for (JsonObject b : cat.bundles.values()) {
                if (Catalog.fold(b.get("title").toString()).contains(q) && !cat.bundleHidden(b, child)) {
                    results.add(cat.bundleEntry(b, ux, lang(req)));
                }
            }
            for (JsonObject c : cat.creators.values()) {
                if (Catalog.fold(s(c, "name")).contains(q)) {
                    results.add(cat.creatorEntry(c));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("SearchTerm", term);
        return page(results, num(req, "pageidx"), "Results", o);
    }

    /**
     * Unknown bundle keys answer 2, not a list-specific code.
     */
    private JsonObject bundleDetails(JsonObject req, Account a) {
        JsonObject b = cat.bundles.get(s(req, "bundlekey"));
        if (b == null) {
            throw new Fail(2);
        }
        String ux = ux(req);
        String lang = lang(req);
        JsonObject o = new JsonObject();
        JsonObject entry = cat.bundleEntry(b, ux, lang);
        o.addProperty("Key", s(b, "key"));
        o.addProperty("Title", loc(b.get("title"), ux));
        o.addProperty("Desc", loc(b.get("desc"), ux));
        o.add("Lang1", entry.get("Lang1"));
        o.add("Lang2", entry.get("Lang2"));
        o.add("Lvl", b.get("level"));
        o.add("Gnrs", entry.get("Gnrs"));
        JsonArray titles = new JsonArray();
        JsonArray owned = new JsonArray();
        List<String> keys = strings(b, "titles");
        for (String key : keys) {
            Ent e = a == null ? null : a.ents.get(key);
            JsonObject d = cat.details(cat.titles.get(key), ux, lang, s(req, "child"),
                    e == null ? null : libraryTitle(e), false);
            titles.add(d);
            // Titles lists every title in the bundle, while Ent holds only those the account owns
            // in full; previews count as not owned.
            if (e != null && !e.preview) {
                owned.add(d);
            }
        }
        o.add("Titles", titles);
        JsonArray recs = new JsonArray();
        List<String> genres = cat.bundleGenres(b);
        for (JsonObject t : cat.titles.values()) {
            boolean shares = false;
            for (String g : strings(t, "genres")) {
                shares |= genres.contains(g);
            }
            // Recommendations are other released, visible titles that share at least one genre
            // with the bundle.
            if (shares && !keys.contains(s(t, "key")) && !cat.comingSoon(t) && !cat.hidden(t, s(req, "child"))) {
                recs.add(cat.entry(t, ux, lang));
            }
        }
        o.add("Recs", recs);
        o.add("Ent", owned);
        o.add("isNew", b.get("isNew"));
        o.addProperty("CmngSoon", false);
        o.add("ThumbURL", entry.get("ThumbURL"));
        o.add("ThumbCDN", entry.get("ThumbCDN"));
        o.addProperty("ProdID", s(b, "product"));
        o.addProperty("Price", cat.price(b));
        o.addProperty("PriceWPoints", 0);
        o.addProperty("PointsNeeded", 0);
        return o;
    }

    // ---- words

    /** WordDef from the seed's dictionary: the definition in the word's language, its translation. */
    private JsonObject lookupWord(JsonObject req) {
        // Both languages must be catalogue languages (203) before an empty word is reported (305).
        String l1 = s(req, "lang1");
        String l2 = s(req, "lang2");
        // Lower-cased with leading and trailing punctuation, including the Spanish inverted marks,
        // removed: "¿Hola?" is looked up as "hola".
        String word = s(req, "word").trim().toLowerCase(Locale.ROOT)
                .replaceAll("^[\\p{Punct}¡¿]+|[\\p{Punct}¡¿]+$", "");
        if (!cat.languages.contains(l1) || !cat.languages.contains(l2)) {
            throw new Fail(203);
        }
        if (word.isEmpty()) {
            throw new Fail(305);
        }
        for (JsonElement e : cat.seed.getAsJsonArray("dictionary")) {
            JsonObject entry = e.getAsJsonObject();
            JsonArray own = entry.getAsJsonArray(l1);
            // A dictionary entry holds per language an array of the word and its definition; the
            // first entry whose word in lang1 matches is used, and no match answers 318.
            if (own != null && own.get(0).getAsString().equals(word)) {
                JsonArray other = entry.getAsJsonArray(l2);
                JsonObject o = new JsonObject();
                o.addProperty("Lang1", l1);
                o.addProperty("Lang2", l2);
                o.addProperty("Word", word);
                o.addProperty("Defs", "<p><i>" + loc(entry.get("part"), l1) + "</i></p><ul><li>"
                        + own.get(1).getAsString() + "</li></ul>");
                // Trans is empty when both languages are the same or the entry has no lang2 word.
                o.addProperty("Trans", other == null || l1.equals(l2) ? ""
                        : "<ul><li>" + other.get(0).getAsString() + "</li></ul>");
                return o;
            }
        }
        throw new Fail(318);
    }

    // ---- accounts

    private static boolean validPass(String pass) {
        // Only length is checked: 6 to 50 characters.
        return pass.length() >= 6 && pass.length() <= 50;
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
     * Strict parsing refuses "2000-02-30" and the length check refuses "2000-1-5"; the date must
     * also be before now, so a future birth date fails.
     */
    private static boolean validDate(String dob) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        try {
            return dob.length() == 10 && f.parse(dob).before(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Splits on "|" or ",", skips blanks and trims: "action|drama, ,comedy" gives three codes; an
     * empty string gives an empty list, and any unknown code answers 207.
     */
    private List<String> genres(String joined) {
        List<String> out = new ArrayList<>();
        for (String g : joined.split("[|,]")) {
            if (!g.trim().isEmpty()) {
                if (!cat.genres.containsKey(g.trim())) {
                    throw new Fail(207);
                }
                out.add(g.trim());
            }
        }
        return out;
    }

    /**
     * No duplicate check; callers add a device only after a.device has not found its id.
     */
    private Device addDevice(Account a, String id, String name, String platform) {
        Device d = new Device();
        d.id = id;
        d.name = name;
        d.platform = platform;
        a.devices.add(d);
        return d;
    }

    /**
     * A linear scan of the seed's platforms by code.
     */
    private boolean knownPlatform(String platform) {
        for (JsonElement e : cat.seed.getAsJsonArray("platforms")) {
            if (s(e.getAsJsonObject(), "code").equals(platform)) {
                return true;
            }
        }
        return false;
    }

    /** sign_up: checks each field (200-207), creates the account and signs this device in. */
    private String signUp(JsonObject req) {
        // Checks run in a fixed order and the first failure decides the code, so a bad login (200)
        // hides every later problem.
        String login = s(req, "login").trim();
        if (!login.matches("[A-Za-z0-9_.-]{3,20}")) {
            throw new Fail(200);
        }
        // The duplicate check is case-insensitive because the map is keyed by the lower-cased
        // login.
        if (accounts.containsKey(login.toLowerCase(Locale.ROOT))) {
            throw new Fail(202);
        }
        if (!validPass(s(req, "pass"))) {
            throw new Fail(201);
        }
        if (!cat.languages.contains(s(req, "uxlang")) || !cat.languages.contains(s(req, "lang"))) {
            throw new Fail(203);
        }
        if (!validEmail(s(req, "email"))) {
            throw new Fail(204);
        }
        if (!validDate(s(req, "dob"))) {
            throw new Fail(205);
        }
        String promo = s(req, "promocode").trim().toUpperCase(Locale.ROOT);
        if (!promo.isEmpty() && !cat.promos.containsKey(promo)) {
            throw new Fail(206);
        }
        // genres() can still throw 207, so it runs before the account is created; nothing is
        // stored unless every check passed.
        List<String> genres = genres(s(req, "genres"));
        Account a = new Account();
        a.login = login;
        a.pass = s(req, "pass");
        a.name = s(req, "name");
        a.email = s(req, "email");
        a.dob = s(req, "dob");
        a.lang = s(req, "uxlang");
        a.learn = s(req, "lang");
        a.contact = "true".equals(s(req, "contact"));
        a.genres = genres;
        // The account is registered before the promo is claimed, so the promo's titles and orders
        // land on the stored account.
        accounts.put(login.toLowerCase(Locale.ROOT), a);
        if (!promo.isEmpty()) {
            claim(a, promo);
        }
        String device = s(req, "devID");
        // Without a device id the token is not tied to any device; with one, the device is added
        // without checking the device limit.
        if (device.isEmpty()) {
            return issue(a, null);
        }
        addDevice(a, device, s(req, "devDesc"), s(req, "platform")).lastUse =
                format("yyyy-MM-dd", System.currentTimeMillis());
        return issue(a, device);
    }

    /**
     * login_device: checks name and password, then the device list. A device not yet on the
     * account takes a free place (replacing "replaceID" when given); with none free the answer
     * is not authorised and names the account's devices.
     */
    private JsonObject loginDevice(JsonObject req) {
        // A missing account and a wrong password answer the same 100.
        Account a = accounts.get(s(req, "login").trim().toLowerCase(Locale.ROOT));
        if (a == null || !a.pass.equals(s(req, "pass"))) {
            throw new Fail(100);
        }
        String platform = s(req, "platform");
        if (!knownPlatform(platform)) {
            throw new Fail(105);
        }
        String id = s(req, "devID");
        if (id.isEmpty()) {
            throw new Fail(2);
        }
        Device d = a.device(id);
        if (d == null) {
            // The replaced device is removed before the limit is checked, so naming one of the
            // account's devices frees its place: with a limit of 3 and 3 devices, replacing one
            // leaves 2 and the new device is added.
            Device replaced = a.device(s(req, "replaceID"));
            if (replaced != null) {
                a.devices.remove(replaced);
            }
            // At the limit the answer has no token and lists every device, so the app can offer
            // one to replace on the next try.
            if (a.devices.size() >= cat.deviceLimit) {
                JsonObject o = new JsonObject();
                o.addProperty("IsDeviceAuthorized", false);
                o.add("OtherDevices", devices(a, null));
                return o;
            }
            d = addDevice(a, id, s(req, "devDesc"), platform);
        }
        // A device already on the account skips the limit check and only gets its date and, when
        // given, its new name.
        d.lastUse = format("yyyy-MM-dd", System.currentTimeMillis());
        if (!s(req, "devDesc").isEmpty()) {
            d.name = s(req, "devDesc");
        }
        JsonObject o = new JsonObject();
        o.addProperty("IsDeviceAuthorized", true);
        o.addProperty("Tkn", issue(a, id));
        o.add("OtherDevices", devices(a, d));
        return o;
    }

    /**
     * except is compared by identity, so only the device just signed in is left out of the list.
     */
    private static JsonArray devices(Account a, Device except) {
        JsonArray out = new JsonArray();
        for (Device d : a.devices) {
            if (d != except) {
                JsonObject o = new JsonObject();
                o.addProperty("ID", d.id);
                o.addProperty("Name", d.name);
                o.addProperty("LastUse", d.lastUse);
                o.addProperty("Platform", d.platform);
                out.add(o);
            }
        }
        return out;
    }

    /**
     * Records the mail for later reading instead of sending it.
     */
    private void mail(String to, String subject, String body) {
        mails.add("To: " + to + "\nSubject: " + subject + "\n\n" + body);
    }

    /** send_login_lookup: mails the user names of the accounts with this e-mail address. */
    private JsonPrimitive sendLoginLookup(JsonObject req) {
        // Every account with the address, matched case-insensitively, is named in one mail; no
        // match answers 204.
        String email = s(req, "email").trim();
        List<String> names = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(email)) {
                names.add(a.login);
            }
        }
        if (names.isEmpty()) {
            throw new Fail(204);
        }
        mail(email, "Your user name", "Your user name: " + String.join(", ", names));
        return new JsonPrimitive(true);
    }

    /**
     * send_password_reset: makes a reset token and mails the link "/<login>/<token>" on the host
     * that the app's sign-in screen takes links from.
     */
    private JsonPrimitive sendPasswordReset(JsonObject req) {
        Account a = accounts.get(s(req, "login").trim().toLowerCase(Locale.ROOT));
        if (a == null) {
            throw new Fail(200);
        }
        // A new token replaces any earlier one, so only the link in the latest mail can be used.
        a.resetToken = secret();
        mail(a.email, "Reset your password", "Open " + RESET_LINK_ROOT + "/" + a.login + "/" + a.resetToken
                + " to choose a new password.");
        return new JsonPrimitive(true);
    }

    /**
     * "login" may hold either a user name or an e-mail address.
     */
    private String resetPassword(JsonObject req) {
        String who = s(req, "login").trim();
        Account a = accounts.get(who.toLowerCase(Locale.ROOT));
        // The address is tried only when no login matched; then the first account with that
        // address, case-insensitive, is taken.
        for (Account other : accounts.values()) {
            a = a == null && other.email.equalsIgnoreCase(who) ? other : a;
        }
        String token = s(req, "token");
        if (a == null || a.resetToken == null || !a.resetToken.equals(token)) {
            throw new Fail(100);
        }
        String pass = s(req, "newpass");
        if (!validPass(pass)) {
            throw new Fail(201);
        }
        a.pass = pass;
        // The reset token is cleared so the link works once; the reply is a session token with no
        // device attached.
        a.resetToken = null;
        return issue(a, null);
    }

    private JsonObject account(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("Login", a.login);
        o.addProperty("Name", a.name);
        o.addProperty("Email", a.email);
        // The date of birth is sent with a midnight time appended, as stored dates carry no time.
        o.addProperty("DOB", a.dob + " 00:00:00");
        o.addProperty("Dbg", false);
        o.addProperty("PrimaryLanguage", a.lang);
        o.addProperty("LearnLanguage", a.learn);
        o.add("Genres", Catalog.stringArray(a.genres));
        o.addProperty("Balance", 0);
        List<JsonObject> promos = new ArrayList<>();
        for (String code : a.promos.keySet()) {
            promos.add(promo(a, code));
        }
        o.add("Promos", array(promos));
        o.addProperty("MaxStash", 0);
        return o;
    }

    /**
     * unread counts support messages the account did not write and has not read; NewMsgs is true
     * when such a message comes after the one named by lastmsgkey.
     */
    private JsonObject status(Account a, String lastMessageKey) {
        int unread = 0;
        boolean fresh = false;
        boolean seen = lastMessageKey.isEmpty();
        for (SupportThread t : a.threads) {
            for (Message m : t.messages) {
                unread += !m.mine && !m.read ? 1 : 0;
                // fresh is updated before seen, so the message with the given key does not count
                // itself: with M1 (the user's, the given key) then M2 (support), M2 makes NewMsgs
                // true; an empty key makes any support message count.
                fresh |= seen && !m.mine;
                seen |= m.key.equals(lastMessageKey);
            }
        }
        int newEnts = 0;
        for (Ent e : a.ents.values()) {
            newEnts += e.isNew ? 1 : 0;
        }
        JsonObject library = new JsonObject();
        library.addProperty("UnreadEnts", newEnts);
        library.addProperty("TotalEnts", a.ents.size());
        JsonObject o = new JsonObject();
        o.addProperty("Balance", 0);
        o.addProperty("MaxStash", 0);
        o.addProperty("UnreadMsgs", unread);
        o.addProperty("NewMsgs", fresh);
        o.add("Library", library);
        return o;
    }

    private boolean updateAccount(Account a, JsonObject req) {
        if (!validEmail(s(req, "email"))) {
            throw new Fail(204);
        }
        if (!validDate(s(req, "dob"))) {
            throw new Fail(205);
        }
        // The name is taken as sent, unchecked; e-mail and date of birth must pass first, so a
        // failing update changes nothing.
        a.name = s(req, "name");
        a.email = s(req, "email");
        a.dob = s(req, "dob");
        return true;
    }

    // ---- library and orders

    private Ent ent(Account a, String key) {
        // The key is first tried as a title key, then as an entitlement key such as "E3"; neither
        // answers 309.
        Ent e = a.ents.get(key);
        // Keeps the first entitlement whose own key matches and never replaces a match found
        // through the title key.
        for (Ent other : a.ents.values()) {
            e = e == null && other.key.equals(key) ? other : e;
        }
        if (e == null) {
            throw new Fail(309);
        }
        return e;
    }

    /** Adds a title (or turns a preview into the full title) in the account's library. */
    private Ent grant(Account a, JsonObject t, boolean preview, String promo) {
        // Both a new grant and an upgrade go through here, so purchase time, promo and the new
        // flag are reset in either case.
        String key = s(t, "key");
        // Removing and putting back moves the entry to the end of the map's order, which makes it
        // newest in get_library.
        Ent e = a.ents.remove(key);
        if (e == null) {
            // The language pair is fixed when the title first joins the library; an upgrade from
            // preview keeps the preview's pair and entitlement key.
            String[] pair = cat.pair(t, a.learn, a.lang);
            e = new Ent();
            e.key = newKey("E");
            e.titleKey = key;
            e.lang1 = pair[0];
            e.lang2 = pair[1];
            e.lastLang = pair[0];
        }
        e.preview = preview;
        e.isNew = true;
        e.purchased = now();
        e.promo = promo == null ? "" : promo;
        // Reinserted under the title key, never under the "E" key.
        a.ents.put(key, e);
        return e;
    }

    /**
     * Orders are appended, so order_history reverses the list to show the newest first.
     */
    private void addOrder(Account a, String title, String[] pair, String display, String type) {
        Order o = new Order();
        o.key = newKey("O");
        o.time = now();
        o.title = title;
        o.lang1 = pair[0];
        o.lang2 = pair[1];
        o.display = display;
        o.type = type;
        a.orders.add(o);
    }

    /**
     * order_title: "FREE" takes a free title; a store receipt ("sku|token") is refused with 512,
     * because this server cannot verify a store transaction.
     */
    private boolean orderTitle(Account a, JsonObject req) {
        JsonObject t = cat.titles.get(s(req, "titlekey"));
        if (t == null) {
            throw new Fail(304);
        }
        // A full copy already owned answers 316, while a preview may be upgraded by ordering the
        // title.
        Ent e = a.ents.get(s(t, "key"));
        if (e != null && !e.preview) {
            throw new Fail(316);
        }
        String receipt = s(req, "receiptdata");
        // Any receipt other than "FREE" is refused: 512 when it has the store form with "|", 510
        // otherwise.
        if (!"FREE".equals(receipt)) {
            throw new Fail(receipt.contains("|") ? 512 : 510);
        }
        // Even with "FREE" the title itself must cost nothing and be released.
        if (cat.price(t) > 0 || cat.comingSoon(t)) {
            throw new Fail(510);
        }
        e = grant(a, t, false, null);
        // The order is recorded with the entitlement's languages, which for an upgraded preview
        // are the preview's.
        addOrder(a, loc(t.get("title"), a.lang), new String[]{e.lang1, e.lang2}, "Free", "0");
        return true;
    }

    private boolean orderPreview(Account a, String key) {
        JsonObject t = cat.titles.get(key);
        if (t == null) {
            throw new Fail(304);
        }
        // A preview count of 0 means the title has no preview to give.
        if (t.get("preview").getAsInt() == 0 || cat.comingSoon(t)) {
            throw new Fail(315);
        }
        // Any entitlement, preview or full, answers 316.
        if (a.ents.containsKey(key)) {
            throw new Fail(316);
        }
        grant(a, t, true, null);
        return true;
    }

    /**
     * Counts only full copies; previews of the bundle's titles do not count.
     */
    private int ownedOf(Account a, JsonObject bundle) {
        int owned = 0;
        for (String key : strings(bundle, "titles")) {
            Ent e = a.ents.get(key);
            owned += e != null && !e.preview ? 1 : 0;
        }
        return owned;
    }

    /** check_bundle_preorder: 701 when every title is owned, 700 when most are. */
    private boolean checkBundle(Account a, String key) {
        JsonObject b = cat.bundles.get(key);
        if (b == null) {
            throw new Fail(2);
        }
        int owned = ownedOf(a, b);
        int total = strings(b, "titles").size();
        if (owned == total) {
            throw new Fail(701);
        }
        // Worked cases: 5 titles with 3 owned gives 6 > 5, so 700; with 2 owned, 4 > 5 is false
        // and the answer is true; 4 titles with 2 owned is 4 > 4, false, so exactly half is not
        // enough.
        if (owned * 2 > total) {
            throw new Fail(700);
        }
        return true;
    }

    private boolean orderBundle(Account a, JsonObject req) {
        JsonObject b = cat.bundles.get(s(req, "bundlekey"));
        if (b == null) {
            throw new Fail(2);
        }
        // Refused with 316 only when every title is owned in full; one missing title or preview
        // lets the order go through.
        if (ownedOf(a, b) == strings(b, "titles").size()) {
            throw new Fail(316);
        }
        String receipt = s(req, "receiptdata");
        if (!"FREE".equals(receipt)) {
            throw new Fail(receipt.contains("|") ? 512 : 510);
        }
        if (cat.price(b) > 0) {
            throw new Fail(510);
        }
        // Only missing titles and previews are granted, so owned copies keep their dates and
        // languages.
        for (String key : strings(b, "titles")) {
            Ent e = a.ents.get(key);
            if (e == null || e.preview) {
                grant(a, cat.titles.get(key), false, null);
            }
        }
        // One order for the whole bundle, with its languages taken from the bundle entry built for
        // the account's interface and learning languages.
        JsonObject entry = cat.bundleEntry(b, a.lang, a.learn);
        addOrder(a, loc(b.get("title"), a.lang), new String[]{s(entry, "Lang1"), s(entry, "Lang2")}, "Free", "0");
        return true;
    }

    /** Claims a promo once: its titles join the library as full titles. */
    private void claim(Account a, String code) {
        // Claiming is idempotent per account; the date of the first claim stays.
        if (a.promos.containsKey(code)) {
            return;
        }
        a.promos.put(code, now());
        for (String key : strings(cat.promos.get(code), "titles")) {
            Ent e = a.ents.get(key);
            if (e == null || e.preview) {
                // Titles already owned in full are skipped and get no order; each granted title
                // gets its own order typed "1" with the code as its display.
                e = grant(a, cat.titles.get(key), false, code);
                addOrder(a, loc(cat.titles.get(key).get("title"), a.lang), new String[]{e.lang1, e.lang2},
                        code, "1");
            }
        }
    }

    private JsonObject promo(Account a, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("Code", code);
        o.addProperty("DateClaimed", a.promos.get(code));
        List<JsonObject> ents = new ArrayList<>();
        // Every promo title now in the library is listed, including ones owned before the claim
        // rather than granted by it.
        for (String key : strings(cat.promos.get(code), "titles")) {
            Ent e = a.ents.get(key);
            if (e != null) {
                ents.add(libraryTitle(e));
            }
        }
        o.add("Entitlements", array(ents));
        return o;
    }

    /** LibraryTitle (also read as Entitlement, whose keys are a subset). */
    private JsonObject libraryTitle(Ent e) {
        // Title and description are localized in the entitlement's second language.
        JsonObject t = cat.title(e.titleKey);
        JsonObject o = new JsonObject();
        o.addProperty("Key", e.key);
        o.addProperty("TitleKey", e.titleKey);
        o.addProperty("Rev", s(t, "rev"));
        o.addProperty("Lang1", e.lang1);
        o.addProperty("Lang2", e.lang2);
        o.addProperty("IsPrvw", e.preview);
        o.addProperty("IsNew", e.isNew);
        o.addProperty("IsRead", e.read);
        o.addProperty("ThumbURL", cat.cover(e.titleKey, true));
        o.addProperty("ThumbCDN", cat.cover(e.titleKey, false));
        o.addProperty("ProdID", s(t, "product"));
        o.addProperty("PrchsdOn", e.purchased);
        o.addProperty("PromoCode", e.promo);
        o.addProperty("Paid", 0);
        o.addProperty("PointsPaid", 0);
        o.addProperty("Title", loc(t.get("title"), e.lang2));
        o.addProperty("Desc", loc(t.get("desc"), e.lang2));
        o.add("Pages", t.get("pages"));
        o.addProperty("Issue", s(t, "issue"));
        o.addProperty("ReleaseDate", s(t, "release"));
        o.add("Gnrs", t.get("genres"));
        o.add("Lvl", t.get("level"));
        o.add("Pts", t.get("pts"));
        o.addProperty("PtsClaimed", 0);
        o.addProperty("LstReadOn", e.lastReadOn);
        o.addProperty("LstPageKey", e.lastPage);
        o.addProperty("LstSceneKey", e.lastScene);
        o.addProperty("LstBubbleKey", e.lastBubble);
        o.addProperty("LstLang", e.lastLang);
        o.addProperty("LstZoom", e.lastZoom);
        return o;
    }

    private static JsonObject order(Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("Key", order.key);
        o.addProperty("Time", order.time);
        o.addProperty("Title", order.title);
        o.addProperty("Lang1", order.lang1);
        o.addProperty("Lang2", order.lang2);
        o.addProperty("DisplayAmount", order.display);
        o.addProperty("Typ", order.type);
        return o;
    }

    // ---- reading

    /**
     * TitleDownload: a link of its own (not guessable, so only an entitled account gets one) to
     * the package of the account's copy, full or preview.
     */
    private JsonObject titleDownload(Account a, JsonObject req) throws IOException {
        // ent accepts a title key or an entitlement key and answers 309 for a title not in the
        // library.
        Ent e = ent(a, s(req, "titlekey"));
        String quality = s(req, "quality").isEmpty() ? "hi" : s(req, "quality");
        if (!quality.matches("hi|med|lo")) {
            throw new Fail(2);
        }
        // A new random link on each call; the zip behind it comes from the package cache, so
        // repeated calls do not rebuild it.
        String id = secret();
        // A preview entitlement gets the preview package, built under a different cache key from
        // the full one.
        byte[] zip = pack(cat.title(e.titleKey), e.preview, e.lang1, e.lang2, quality);
        downloads.put(id, zip);
        JsonObject o = new JsonObject();
        o.addProperty("TitleKey", e.titleKey);
        o.addProperty("DownloadURL", cat.base + "download/" + id + ".zip");
        o.addProperty("IsEncrypted", false);
        o.addProperty("Size", zip.length);
        return o;
    }

    private byte[] pack(JsonObject t, boolean preview, String l1, String l2, String quality) throws IOException {
        // One cache entry per copy, title, pair and quality: a medium-quality preview of title T1
        // in ES and EN is "preview_T1_ES_EN_med".
        String key = (preview ? "preview_" : "") + s(t, "key") + "_" + l1 + "_" + l2 + "_" + quality;
        byte[] zip = packages.get(key);
        if (zip == null) {
            zip = comics.pack(t, preview, l1, l2, quality);
            packages.put(key, zip);
        }
        return zip;
    }

    /**
     * null for an id this server never handed out.
     */
    synchronized byte[] download(String id) {
        return downloads.get(id);
    }

    private JsonObject demoTitle(JsonObject req) throws IOException {
        JsonObject d = cat.demo;
        // The demo needs no account, and its link id is built from title, pair and quality, so the
        // same request always gives the same link.
        String[] pair = cat.pair(d, s(req, "lang"), s(req, "uxlang"));
        String quality = s(req, "quality");
        quality = quality.matches("hi|med|lo") ? quality : "hi";
        // Unlike titleDownload, an unknown quality falls back to "hi" instead of answering 2.
        String id = s(d, "key") + "_" + pair[0] + "_" + pair[1] + "_" + quality;
        byte[] zip = pack(d, false, pair[0], pair[1], quality);
        downloads.put(id, zip);
        JsonObject o = new JsonObject();
        o.addProperty("TitleKey", s(d, "key"));
        o.addProperty("Title", loc(d.get("title"), pair[1]));
        o.add("Pages", d.get("pages"));
        o.addProperty("ThumbCDN", cat.cover(s(d, "key"), false));
        o.add("StartPage", d.get("startPage"));
        o.addProperty("DownloadURL", cat.base + "download/" + id + ".zip");
        o.addProperty("IsEncrypted", false);
        o.addProperty("Size", zip.length);
        return o;
    }

    /** The page, frame and bubble a request names, checked against the title (310, 311, 312). */
    private Object[] place(Ent e, String pageKey, String frameKey, String bubbleKey) {
        // Each level is checked separately so the error names what is missing: no page 310, no
        // frame on the page 311, then no such bubble 312.
        List<Comics.Page> pages = comics.pages(cat.title(e.titleKey));
        if (Comics.find(pages, pageKey, null, null) == null) {
            throw new Fail(310);
        }
        if (frameKey != null && Comics.find(pages, pageKey, frameKey, null) == null) {
            throw new Fail(311);
        }
        // With a null frame only the page is tested before this call; saveLastRead reads the
        // bubble in slot 2 of what find returns.
        Object[] found = Comics.find(pages, pageKey, frameKey, bubbleKey);
        if (found == null) {
            throw new Fail(312);
        }
        return found;
    }

    private boolean saveLastRead(Account a, JsonObject req) {
        Ent e = ent(a, s(req, "entkey"));
        String scene = s(req, "scenekey");
        // An empty scene key is passed as null, so only the page is checked and the bubble is
        // whatever find gives for it.
        Object[] at = place(e, s(req, "pagekey"), scene.isEmpty() ? null : scene, null);
        e.lastPage = s(req, "pagekey");
        e.lastScene = scene;
        // The bubble key comes from the found place, not from the request.
        e.lastBubble = ((Comics.Bubble) at[2]).key;
        // Only lang2 switches the language; any other value, including an empty one, stores lang1.
        e.lastLang = s(req, "lang").equals(e.lang2) ? e.lang2 : e.lang1;
        e.lastZoom = "true".equals(s(req, "zoom"));
        e.lastReadOn = now();
        // Saving a position clears the new flag, which lowers UnreadEnts in get_status.
        e.isNew = false;
        e.read = true;
        return true;
    }

    private boolean saveNote(Account a, JsonObject req) {
        Ent e = ent(a, s(req, "entkey"));
        place(e, s(req, "pagekey"), s(req, "scenekey"), s(req, "bubblekey"));
        // Any note with the same bubble key is removed, so saving again replaces the note and
        // moves it to the newest place.
        for (Iterator<Note> it = a.notes.iterator(); it.hasNext(); ) {
            if (it.next().bubbleKey.equals(s(req, "bubblekey"))) {
                it.remove();
            }
        }
        Note n = new Note();
        n.titleKey = e.titleKey;
        n.pageKey = s(req, "pagekey");
        n.sceneKey = s(req, "scenekey");
        n.bubbleKey = s(req, "bubblekey");
        // The note's pair is ordered with the requested language first: for an ES/EN entitlement
        // and lang EN the note is EN/ES.
        n.lang1 = s(req, "lang").equals(e.lang2) ? e.lang2 : e.lang1;
        n.lang2 = n.lang1.equals(e.lang1) ? e.lang2 : e.lang1;
        a.notes.add(n);
        return true;
    }

    private String frameImage(String titleKey, String pageKey, String frameKey, String lang) {
        return cat.img("t=frame&k=" + titleKey + "&p=" + pageKey + "&f=" + frameKey + "&l=" + lang);
    }

    private JsonObject note(Note n) {
        JsonObject t = cat.title(n.titleKey);
        // The texts are read from the title's bubble on each call, not stored with the note.
        Comics.Bubble b = (Comics.Bubble) Comics.find(comics.pages(t), n.pageKey, n.sceneKey, n.bubbleKey)[2];
        JsonObject o = new JsonObject();
        o.addProperty("TitleKey", n.titleKey);
        o.addProperty("PageKey", n.pageKey);
        o.addProperty("SceneKey", n.sceneKey);
        o.addProperty("BubbleKey", n.bubbleKey);
        o.addProperty("Title", loc(t.get("title"), n.lang2));
        o.addProperty("Issue", s(t, "issue"));
        o.addProperty("Lang1", n.lang1);
        o.addProperty("Lang2", n.lang2);
        o.addProperty("Txt1", comics.text(b, n.lang1));
        o.addProperty("Txt2", comics.text(b, n.lang2));
        o.addProperty("PicURL", frameImage(n.titleKey, n.pageKey, n.sceneKey, n.lang1));
        return o;
    }

    // ---- LZGrams

    private String uploadUrl(Account a, JsonObject req) {
        Ent e = ent(a, s(req, "entkey"));
        Upload u = new Upload();
        u.account = a;
        u.titleKey = e.titleKey;
        // The language is chosen as in saveLastRead: lang2 only when asked for, otherwise lang1.
        u.lang = s(req, "lang").equals(e.lang2) ? e.lang2 : e.lang1;
        u.pageKey = s(req, "pagekey");
        u.sceneKey = s(req, "scenekey");
        u.bubbleKey = s(req, "bubblekey");
        // The place is checked before any link is made, so a bad page, frame or bubble answers 310
        // to 312 and stores nothing.
        place(e, u.pageKey, u.sceneKey, u.bubbleKey);
        String id = secret();
        uploads.put(id, u);
        return cat.base + "upload/" + id;
    }

    /** The multipart upload of an LZGram video: stores it and answers with a CallResult of its key. */
    synchronized String upload(String id, String tkn, byte[] video) {
        // Answers with a flat result of "r" and "d", not the {"d":{...}} wrapping of call.
        Upload u = uploads.get(id);
        JsonObject result = new JsonObject();
        try {
            if (u == null) {
                throw new Fail(2);
            }
            // session throws for an unknown, expired or device-less token, and that Fail is caught
            // below like the others; a valid token of another account answers 102.
            if (session(tkn, true) != u.account) {
                throw new Fail(102);
            }
            // The upload record is kept on these failures, so the same link can be tried again.
            if (video == null || video.length == 0) {
                throw new Fail(2);
            }
            // The link is removed only after every check passed, so each link stores at most one
            // video.
            uploads.remove(id);
            Comics.Bubble b = (Comics.Bubble) Comics.find(comics.pages(cat.title(u.titleKey)),
                    u.pageKey, u.sceneKey, u.bubbleKey)[2];
            LzGram g = new LzGram();
            g.key = newKey("LZ");
            g.titleKey = u.titleKey;
            g.pageKey = u.pageKey;
            g.sceneKey = u.sceneKey;
            g.bubbleKey = u.bubbleKey;
            g.lang = u.lang;
            g.text = comics.text(b, u.lang);
            // Rounded up to whole seconds: 2,500 ms gives (2500 + 999) / 1000 = 3.
            g.seconds = (Comics.durationMs(g.text) + 999) / 1000;
            g.created = now();
            g.video = video;
            u.account.lzgrams.add(g);
            result.addProperty("r", 0);
            result.addProperty("d", g.key);
        } catch (Fail f) {
            result.addProperty("r", f.code);
        }
        return GSON.toJson(result);
    }

    private JsonObject lzgram(LzGram g) {
        JsonObject o = new JsonObject();
        o.addProperty("Key", g.key);
        o.addProperty("TitleKey", g.titleKey);
        o.addProperty("PageKey", g.pageKey);
        o.addProperty("SceneKey", g.sceneKey);
        o.addProperty("BubbleKey", g.bubbleKey);
        o.addProperty("Lang", g.lang);
        o.addProperty("Txt", g.text);
        o.addProperty("CreatedOn", g.created);
        o.addProperty("Size", g.video.length);
        o.addProperty("Dur", g.seconds);
        o.addProperty("ThumbURL", frameImage(g.titleKey, g.pageKey, g.sceneKey, g.lang));
        o.addProperty("URL", cat.base + "lzgram/" + g.key + ".mp4");
        return o;
    }

    /** The stored video of one of the signed-in account's LZGrams, or null. */
    synchronized byte[] lzgramVideo(String key, String tkn) {
        // A bad token throws Fail to the caller instead of returning null; null here means the
        // account has no LZGram with the key.
        for (LzGram g : session(tkn, true).lzgrams) {
            if (g.key.equals(key)) {
                return g.video;
            }
        }
        return null;
    }

    // ---- support

    private JsonObject supportMessage(Account a, JsonObject req) {
        // Types 0 to 4 are accepted and a blank body is refused, both with 2.
        int type = num(req, "msgtype");
        String body = s(req, "body").trim();
        if (type < 0 || type > 4 || body.isEmpty()) {
            throw new Fail(2);
        }
        String threadKey = s(req, "threadkey");
        SupportThread thread = null;
        // Keeps the last thread of the account whose key matches, so a key of another account's
        // thread is not found here.
        for (SupportThread t : a.threads) {
            thread = t.key.equals(threadKey) ? t : thread;
        }
        if (thread == null && !threadKey.isEmpty()) {
            throw new Fail(400);
        }
        // An empty thread key starts a new thread typed by this first message; a key that was
        // given but not found answered 400 above.
        if (thread == null) {
            thread = new SupportThread();
            thread.key = newKey("T");
            thread.type = String.valueOf(type);
            thread.started = System.currentTimeMillis();
            a.threads.add(thread);
        }
        Message m = new Message();
        m.key = newKey("M");
        m.threadKey = thread.key;
        m.type = String.valueOf(type);
        m.lang = ux(req);
        // The author shown is the account's name, or its login when the name is empty.
        m.author = a.name.isEmpty() ? a.login : a.name;
        m.body = body;
        m.mine = true;
        m.read = true;
        m.time = System.currentTimeMillis();
        thread.messages.add(m);
        return message(a, m);
    }

    private static JsonObject message(Account a, Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("Key", m.key);
        o.addProperty("ThreadKey", m.threadKey);
        // Ages are worked out when the answer is built, so the same message reports a larger
        // SecsAgo on later calls.
        o.addProperty("SecsAgo", (System.currentTimeMillis() - m.time) / 1000);
        o.addProperty("Type", m.type);
        o.addProperty("Lang", m.lang);
        o.addProperty("IsRead", m.read);
        o.addProperty("IsAuthorMe", m.mine);
        o.addProperty("AuthorKey", m.mine ? a.login : "support");
        o.addProperty("AuthorName", m.author);
        o.addProperty("Body", m.body);
        o.addProperty("TS", format("yyyy-MM-dd HH:mm:ss", m.time));
        return o;
    }

    private JsonObject supportThreads(Account a, int index) {
        List<JsonObject> threads = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (SupportThread t : a.threads) {
            List<JsonObject> msgs = new ArrayList<>();
            boolean unread = false;
            for (Message m : t.messages) {
                // Messages are listed newest first; HasUnread is true when any message in the
                // thread is unread.
                msgs.add(0, message(a, m));
                unread |= !m.read;
            }
            // supportMessage adds a message to each thread it creates, so such a thread has a last
            // message to read here.
            long last = t.messages.get(t.messages.size() - 1).time;
            JsonObject o = new JsonObject();
            o.addProperty("Key", t.key);
            o.addProperty("IsClosed", false);
            o.addProperty("HasUnread", unread);
            o.addProperty("StartedSecsAgo", (now - t.started) / 1000);
            o.addProperty("LastMsgSecsAgo", (now - last) / 1000);
            // Each thread carries only page 0 of its messages, that is the newest pageSize of
            // them.
            o.add("LatestMsgs", page(msgs, 0, "Msgs", new JsonObject()));
            o.addProperty("Type", t.type);
            o.addProperty("LastMsg", format("yyyy-MM-dd HH:mm:ss", last));
            o.addProperty("Started", format("yyyy-MM-dd HH:mm:ss", t.started));
            threads.add(0, o);
        }
        return page(threads, index, "Threads", new JsonObject());
    }

    // ---- pages and pictures outside the API

    /** The web page get_online_account_url points to. */
    synchronized String accountPage(String code) {
        // An unknown code finds no login and so no account, and the page is null.
        Account a = accounts.get(accountPages.get(code));
        if (a == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>").append(esc(a.login)).append("</h1><p>")
                .append(esc(a.name)).append(" &lt;").append(esc(a.email)).append("&gt;</p><ul>");
        for (Ent e : a.ents.values()) {
            html.append("<li>").append(esc(loc(cat.title(e.titleKey).get("title"), a.lang)))
                    .append(e.preview ? " (preview)" : "").append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    private static String esc(String text) {
        // "&" is replaced first so the entities added for "<" and ">" are not escaped a second
        // time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The media file a creator's VideoURL names, from the data folder. */
    byte[] media(String name) throws IOException {
        // Only a file name that equals some creator's video field is read from the data folder;
        // any other name gives null.
        for (JsonObject c : cat.creators.values()) {
            if (s(c, "video").equals(name)) {
                return Files.readAllBytes(new File(cat.dataDir, name).toPath());
            }
        }
        return null;
    }

    /**
     * The PNG an image link asks for (t = cover, page, frame, creator, video, banner; s=thumb and
     * the app's low-quality q=l ask for smaller pictures), or null. Frames need the "tkn" of an
     * account that has the title.
     */
    byte[] image(Map<String, String> q, String tkn) throws IOException {
        // The two halvings multiply: a thumbnail asked for at low quality has shrink 4, so a cover
        // becomes 300 / 4 = 75 by 450 / 4 = 112 pixels.
        int shrink = ("thumb".equals(q.get("s")) ? 2 : 1) * ("l".equals(q.get("q")) ? 2 : 1);
        String type = q.getOrDefault("t", "");
        String key = q.getOrDefault("k", "");
        String lang = q.getOrDefault("l", "EN");
        JsonObject t = cat.title(key);
        if (type.equals("cover")) {
            // Covers are served for titles and, failing that, for bundles with the same key.
            JsonObject item = t != null ? t : cat.bundles.get(key);
            return item == null ? null
                    : Comics.png(Comics.card(key, loc(item.get("title"), lang), 300 / shrink, 450 / shrink, false));
        }
        if (type.equals("page") || type.equals("frame")) {
            // Preview pages are public; a frame (note, LZGram) only for an account that has the title.
            boolean owner = false;
            // A frame asks for a required session under the Api lock; a bad token throws Fail out
            // of image instead of giving null, and any entitlement, preview included, counts as
            // having the title.
            if (type.equals("frame") && t != null) {
                synchronized (this) {
                    Account a = session(tkn, true);
                    owner = a.ents.containsKey(key);
                }
            }
            if (t == null || type.equals("frame") && !owner) {
                return null;
            }
            for (Comics.Page p : comics.pages(t)) {
                // A whole page is served by its number "n" only when that number is within the
                // title's preview count, at half scale divided by shrink.
                boolean preview = t.has("preview") && p.number <= t.get("preview").getAsInt();
                if (preview && String.valueOf(p.number).equals(q.get("n"))) {
                    return Comics.png(comics.render(t, p, lang, 0.5 / shrink));
                }
                for (Comics.Frame f : p.frames) {
                    if (p.key.equals(q.get("p")) && f.key.equals(q.get("f"))) {
                        return Comics.png(comics.frame(t, p, f, lang));
                    }
                }
            }
            return null;
        }
        JsonObject c = cat.creators.get(key);
        if (type.equals("creator") && c != null) {
            return Comics.png(Comics.card(key, s(c, "name"), 240 / shrink, 240 / shrink, true));
        }
        if (type.equals("video") && c != null) {
            return Comics.png(Comics.card(key + "video", "\u25B6 " + loc(c.get("videoTitle"), lang),
                    480 / shrink, 270 / shrink, false));
        }
        if (type.equals("banner")) {
            JsonObject home = cat.seed.getAsJsonObject("home");
            String b = q.getOrDefault("b", "");
            // A "b" of digits within the main banner list picks that banner; any other value, such
            // as "banner2", is read as a field of the seed's home object, and a missing or
            // non-object value gives null.
            JsonElement banner = b.matches("\\d+") && Integer.parseInt(b) < home.getAsJsonArray("banners").size()
                    ? home.getAsJsonArray("banners").get(Integer.parseInt(b)) : home.get(b);
            return banner == null || !banner.isJsonObject() ? null : Comics.png(Comics.card("banner" + b,
                    loc(banner.getAsJsonObject().get("text"), lang), 720 / shrink, 300 / shrink, false));
        }
        return null;
    }
}
