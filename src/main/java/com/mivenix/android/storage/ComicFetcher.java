/*
 * Loads a stored comic's title.json and numbered page.json files from one title directory and maps
 * them with Gson onto ComicReaderTitle and ComicReaderPage. A constructor fixes the directory
 * (preview, full or demo storage plus the entKey) and reads the user name; the read methods then
 * use both. The variants differ only in which IOUtils reader opens each file, openDecryptedReader
 * with the user name or openPlainReader. Each file's lines are joined, checked as a JSON object
 * with org.json, then handed to Gson.
 */
package com.mivenix.android.storage;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mivenix.android.model.ComicReaderPage;
import com.mivenix.android.model.ComicReaderTitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and parses the title and page JSON files of a stored comic
 */

public class ComicFetcher {

    /**
     * Title directory, fixed at construction; example: storage /p and entKey e1 give /p/e1.
     */
    private String directoryPath;
    /**
     * Read once at construction, so a later change of the stored user name is not seen by this
     * instance.
     */
    private String userName;

    /**
     * isBuffPreviewCopy picks preview storage over full storage; String.valueOf on the File uses
     * its path.
     */
    public ComicFetcher(Context context, String entKey, boolean isBuffPreviewCopy) {
        userName = UserSharedPreferences.readUserName(context);
        if (isBuffPreviewCopy) {
            directoryPath = String.valueOf(IOUtils.getComicPreviewDir(context)).concat("/").concat(entKey);
        } else {
            directoryPath = String.valueOf(IOUtils.getComicFullDir(context)).concat("/").concat(entKey);
        }
    }

    /**
     * Demo storage variant; it takes no preview flag.
     */
    public ComicFetcher(Context context, String entKey) {
        userName = UserSharedPreferences.readUserName(context);
        directoryPath = String.valueOf(IOUtils.getComicDemoDir(context)).concat("/").concat(entKey);
    }

    /**
     * Lines are joined with no separator, so line breaks are dropped; an empty file gives an empty
     * string, which JSONObject rejects with JSONException.
     */
    public ComicReaderTitle readTitleStorage() throws IOException, JSONException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        String filePath = getTitleJsonPath();
        String content = "";
        String line;

        BufferedReader br = IOUtils.openDecryptedReader(userName, filePath);

        // The reader is closed in finally even when readLine throws.
        try {
            while ((line = br.readLine()) != null) {
                content += line;
            }
        } finally {
            br.close();
        }
        // Parsing with JSONObject first rejects anything that is not a JSON object, and its
        // toString gives a compact form that Gson then maps.
        final JSONObject jsonObject = new JSONObject(content);
        final String jsonToString = jsonObject.toString();
        final JsonElement jsonElement = new JsonParser().parse(jsonToString);
        return new Gson().fromJson(jsonElement, ComicReaderTitle.class);
    }

    /**
     * Same pipeline as readTitleStorage, but through the plain reader, so no cipher exceptions are
     * declared and the user name is unused.
     */
    public ComicReaderTitle readTitleStorageUnencrypted() throws IOException, JSONException {
        String filePath = getTitleJsonPath();
        String content = "";
        String line;

        BufferedReader br = IOUtils.openPlainReader(filePath);

        try {
            while ((line = br.readLine()) != null) {
                content += line;
            }
        } finally {
            br.close();
        }
        final JSONObject jsonObject = new JSONObject(content);
        final String jsonToString = jsonObject.toString();
        final JsonElement jsonElement = new JsonParser().parse(jsonToString);
        return new Gson().fromJson(jsonElement, ComicReaderTitle.class);
    }

    /**
     * Reads pages 1 to pagesNumber in order, so list index i-1 holds page i; zero gives an empty
     * list, a negative count makes the ArrayList constructor throw IllegalArgumentException, and
     * any failing page aborts the whole call with no partial list.
     */
    public List<ComicReaderPage> readPagesStorage(int pagesNumber) throws IOException, JSONException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        List<ComicReaderPage> comicReaderPages = new ArrayList<>(pagesNumber);
        String currentPagePath;
        BufferedReader reader;
        String line;
        String content;

        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        ComicReaderPage currentPage;
        for (int i = 1; i <= pagesNumber; ++i) {
            // Reset per page so each file is parsed on its own.
            content = "";
            currentPagePath = getPageJsonPath(i);
            reader = IOUtils.openDecryptedReader(userName, currentPagePath);
            try {
                while ((line = reader.readLine()) != null) {
                    content += line;
                }
            } finally {
                reader.close();
            }

            final JSONObject jsonObject = new JSONObject(content);
            final String jsonToString = jsonObject.toString();
            JsonElement jsonNode = parser.parse(jsonToString);
            currentPage = gson.fromJson(jsonNode, ComicReaderPage.class);
            comicReaderPages.add(currentPage);
        }

        return comicReaderPages;
    }

    /**
     * Plain-reader twin of readPagesStorage with the same numbering, empty and failure behaviour.
     */
    public List<ComicReaderPage> readPagesStorageUnencrypted(int pagesNumber) throws IOException, JSONException {
        List<ComicReaderPage> comicReaderPages = new ArrayList<>(pagesNumber);
        String currentPagePath;
        BufferedReader reader;
        String line;
        String content;

        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        ComicReaderPage currentPage;
        for (int i = 1; i <= pagesNumber; ++i) {
            content = "";
            currentPagePath = getPageJsonPath(i);
            reader = IOUtils.openPlainReader(currentPagePath);
            try {
                while ((line = reader.readLine()) != null) {
                    content += line;
                }
            } finally {
                reader.close();
            }

            final JSONObject jsonObject = new JSONObject(content);
            final String jsonToString = jsonObject.toString();
            JsonElement jsonNode = parser.parse(jsonToString);
            currentPage = gson.fromJson(jsonNode, ComicReaderPage.class);
            comicReaderPages.add(currentPage);
        }

        return comicReaderPages;
    }

    /**
     * Example: directoryPath /p/e1 and page 2 give /p/e1/2/page.json.
     */
    @SuppressLint("DefaultLocale")
    private String getPageJsonPath(int pageNumber) {
        return directoryPath.concat("/").concat(String.valueOf(pageNumber)).concat("/").concat("page.json");
    }

    /**
     * Example: directoryPath /p/e1 gives /p/e1/title.json.
     */
    private String getTitleJsonPath() {
        return directoryPath.concat("/").concat("title.json");
    }

}
