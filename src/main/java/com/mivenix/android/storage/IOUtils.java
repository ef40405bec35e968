/*
 * Local file storage helpers. They keep a cache of byte blobs whose file names carry an expiry
 * time, encrypt files unpacked from zip archives with a per-comic AES key and decrypt them back
 * into readers or plain copies, build paths for comic pages, audio bubbles and recordings, delete
 * user data recursively, and run FFmpeg to turn .mkv video into .mp4. Cache entries are found by
 * file-name prefix, so write, read and checkFileSoftValid all rely on a file name being the entry
 * key followed only by its expiry in epoch milliseconds. Encryption and decryption both go through
 * getCipher, whose key mixes the comic ID with the device manufacturer and model, so a file
 * written by unzip can only be read back with the same ID and the same device values.
 */
package com.mivenix.android.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.mivenix.android.activity.comicreader.ComicReader;
import com.mivenix.android.model.ComicReaderTitle;
import com.mivenix.android.network.CachedUrlsManager;
import com.mivenix.android.storage.download.DownloadComicTask;
import com.mivenix.android.util.SimpleSuccessListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every member is static and the class is used without instances; the only state it holds is its
 * constants and the log tag.
 */
public class IOUtils {

    public static final String PREVIEW_PREFIX = "preview_";
    public static final String MKV_FILE_EXT = ".mkv";
    public static final String MP4_FILE_EXT = ".mp4";
    public static final String _3GP_FILE_EXT = ".3gp";
    public static final String MP3_FILE_EXT = ".mp3";
    public static final String JPG_FILE_EXTENSION = ".jpg";
    public static final String PNG_FILE_EXTENSION = ".png";
    private static final String ZIP_FILE_EXTENSION = ".zip";
    /**
     * SUFFIX_1 and SUFFIX_2 are each eight characters long, so together they always give
     * getKeyString at least the sixteen characters it cuts the key to.
     */
    private static final String SUFFIX_1 = "5*_3_2/_";
    private static final String SUFFIX_2 = "_5__93_2";
    public static final String FORWARD_SLASH = "/";
    private static final String audioDirName = "audio";
    private static final String previewDirName = "preview";
    private static final String fullDirName = "full";
    private static final String demoDirName = "demo";
    private static final String LZ_GRAM_INTERNAL_DIR_NAME = "lz_grams";
    /**
     * This folder is the shared parent of the external LZ gram and story folders; deleteUserData
     * removes it as a whole.
     */
    private static final String LZ_GRAM_PARENT_FOLDER_NAME = "MiveNix!";
    private static final String LZ_GRAM_EXTERNAL_DIR_NAME = "MiveNix!/LZGrams";
    private static final String STORY_INTERNAL_DIR_NAME = "story";
    private static final String STORY_EXTERNAL_DIR_NAME = "MiveNix!/Story";
    /**
     * This is evaluated once, when the class is loaded, and is reused by every later
     * external-storage call.
     */
    private static final String STORAGE_DIR = Environment.getExternalStorageDirectory() + "";

    static final String CLASS_NAME = IOUtils.class.getSimpleName();
    private static String LOG_TAG = "IOUtils";

    /**
     * Stores bytes in the cache directory under the key fileName followed by the expiry in epoch
     * milliseconds, so read can recover the expiry from the name alone. For example, key "feed"
     * with expires 5000 gives a file named "feed5000".
     */
    public static void write(Context context, byte[] bytes, String fileName, long expires) {
        // An earlier entry with the same key prefix is removed first, because read and
        // checkFileSoftValid only look at the first match and would otherwise pick up a stale
        // expiry.
        deleteFileIfExists(fileName, getCacheDir(context).getAbsolutePath());

        fileName = fileName.concat(String.valueOf(expires));

        File file = new File(getCacheDir(context), fileName);

        try {
            // A failed or redundant create only logs; FileOutputStream below still creates or
            // truncates the file.
            createFile(file);
        } catch (IOException e) {
            Log.e(LOG_TAG, "createNewFile error!" + e.getLocalizedMessage());
        }

        try {
            OutputStream fos = new BufferedOutputStream(new FileOutputStream(file, false));

            try {
                fos.write(bytes);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error while writing file!" + e.getLocalizedMessage());
                // A partly written file is removed so that read cannot later return truncated
                // bytes as a valid entry.
                deleteFile(file);
            } finally {
                fos.close();
            }

        } catch (IOException e) {
            // This outer catch handles a failure to open the stream and a failure in close; both
            // leave no usable entry, so the file is deleted.
            Log.e(LOG_TAG, "Error while writing file!" + e.getLocalizedMessage());
            Log.e(LOG_TAG, e.toString());
            deleteFile(file);
        }


    }

    /**
     * This matches by name prefix, not by exact name. A missing or unreadable directory makes
     * listFiles return null, which counts as not found.
     */
    public static boolean checkFileExists(final String getFileName, final String dir) {
        File[] files = new File(dir).listFiles((pathname, currFilename) -> currFilename.startsWith(getFileName));
        return files != null && files.length > 0;
    }

    /**
     * Unlike checkFileExists, this tests one exact path, dir/getFileName.zip.
     */
    public static boolean checkZipFileExists(final String dir, final String getFileName) {
        final String filePath = dir.concat(File.separator).concat(getFileName).concat(IOUtils.ZIP_FILE_EXTENSION);
        final File file = new File(filePath);

        return file.exists();
    }

    /**
     * Callers must first check with checkFileExists: a missing directory makes listFiles return
     * null, and files.length then throws. When several names share the prefix, the order of the
     * list, and so which file is returned, is up to the file system.
     */
    private static File getFile(final String getFileName, final String dir) throws FileNotFoundException {
        final File[] files = new File(dir).listFiles((pathname, currFilename) -> currFilename.startsWith(getFileName));

        if (files.length == 0) {
            throw new FileNotFoundException();
        } else {
            return files[0];
        }
    }

    /**
     * Only the first matching file is deleted; any other file sharing the prefix stays.
     */
    private static void deleteFileIfExists(final String candidateFilename, final String dir) {
        // Delete an already present file with this name prefix
        if (IOUtils.checkFileExists(candidateFilename, dir)) {
            try {
                IOUtils.deleteFile(IOUtils.getFile(candidateFilename, dir));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private static void createFile(File file) throws IOException {
        boolean isCreated = file.createNewFile();
        if (!isCreated) {
            String logString = String.format("Creating the file \"%s\" in the cache directory failed.", file.getName());
            Log.d(LOG_TAG, logString);
        }
    }

    /**
     * Returns the bytes of the first cache file whose name starts with getFileName, treating the
     * rest of the name as an epoch-millisecond expiry. An expired, missing or unreadable entry all
     * surface as FileNotFoundException, so callers handle one exception for every kind of miss.
     */
    public static byte[] read(Context context, String getFileName) throws FileNotFoundException {
        byte[] output = new byte[0];

        File dir = getCacheDir(context);
        File[] array = new File[0];

        if (dir != null) {
            array = dir.listFiles((pathName, filename) -> filename.startsWith(getFileName));
        }

        if (array != null && array.length > 0) {
            final File file = array[0];
            final String filename = file.getName();
            // replace strips every occurrence of the key, not just the prefix. Keys must not be
            // prefixes of other keys: with key "a", a file "ab500" would leave "b500", and
            // Long.valueOf would throw NumberFormatException.
            String expiryDateString = filename.replace(getFileName, "");

            Date currDate = new Date();
            Date expiryDate = new Date(Long.valueOf(expiryDateString));

            // Expired entries are deleted as they are found. For example, a file "feed5000" read
            // at time 6000 has expired, so it is removed and reported as missing.
            if (currDate.compareTo(expiryDate) > 0) {
                deleteFile(file);
                throw new FileNotFoundException();
            }

            InputStream fis = new BufferedInputStream(new FileInputStream(file));

            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int bytesRead;
                byte[] buffer = new byte[16384];

                // Read from the file then write it into the buffer
                while ((bytesRead = fis.read(buffer, 0, buffer.length)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }

                byteArrayOutputStream.flush();

                // Convert from the buffer to byte[]
                output = byteArrayOutputStream.toByteArray();

            } catch (IOException e) {
                e.printStackTrace();
                // Read errors are turned into the same exception as a miss, so a corrupt entry is
                // treated like an absent one.
                throw new FileNotFoundException();
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            throw new FileNotFoundException();
        }
        return output;
    }

    /**
     * A failed delete is only logged and the method does not throw, so callers go on as if the
     * file were gone.
     */
    public static void deleteFile(File file) {
        boolean isDeleted = file.delete();
        if (!isDeleted) {
            String logString = String.format("Deleting the file \"%s\" cache directory failed.", file.getName());
            Log.d(LOG_TAG, logString);
        }
    }

    /**
     * Context.getDir creates the named directory under the app's private data area if it is not
     * there yet, so the getters built on it return a directory that exists.
     */
    private static File getDataDir(final Context context, final String dirName) {
        return context.getDir(dirName, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("WeakerAccess")
    public static void unzip(String comicID, File zipFile, File targetDirectory) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            final String targetPath = targetDirectory.getCanonicalPath();
            while ((ze = zin.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                final String filePath = file.getCanonicalPath();
                // Entry names such as "../x" are resolved to canonical paths and rejected unless
                // they equal the target directory or lie inside it. The added separator keeps a
                // sibling such as "/data/full2" from passing as inside "/data/full".
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                    throw new IOException("Zip entry outside of target directory: " + ze.getName());
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // Parent directories are created on demand, because archives may list a file
                // before, or without, an entry for its folder.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;

                try (CipherOutputStream fout = getCipherOutputStream(comicID, file)) {
                    if (fout == null)
                        throw new FileNotFoundException("Failed to open: " + file.getAbsolutePath());
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // archive, so this loop copies exactly one entry.
                    while ((count = zin.read(buffer)) != -1) {
                        if (fout != null) {
                            fout.write(buffer, 0, count);
                        }
                    }

                    // The try-with-resources close that follows is what lets CipherOutputStream
                    // write the cipher's final padded block; flush alone does not.
                    fout.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    /**
     * Returns null, rather than throwing, when the file cannot be opened; unzip turns that null
     * into a FileNotFoundException.
     */
    private static CipherOutputStream getCipherOutputStream(String comicID, File file) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        Cipher cipher = getCipher(comicID, true);
        CipherOutputStream fout = null;

        try {
            fout = new CipherOutputStream(new BufferedOutputStream(new FileOutputStream(file)), cipher);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fout;
    }

    /**
     * Encryption and decryption share this one key derivation, so a file stays readable only while
     * comicID, Build.MANUFACTURER and Build.MODEL are the same as when it was written.
     */
    private static Cipher getCipher(String comicID, boolean forEncryption) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
        byte[] key = getKey(comicID, Build.MANUFACTURER, Build.MODEL);
        final Key ks = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        if (forEncryption) {
            cipher.init(Cipher.ENCRYPT_MODE, ks);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, ks);
        }
        return cipher;
    }

    /**
     * The key is the bytes of a sixteen-character string, which gives a 128-bit AES key when each
     * character encodes as one byte.
     */
    public static byte[] getKey(String comicId, String manufacture, String model) {
        String keyString = getKeyString(comicId, manufacture, model);
        return keyString.getBytes();
    }

    /**
     * Joins the comic ID, manufacturer, model and both suffix constants, then keeps the first
     * sixteen characters. For example, with a ten-character ID and a six-character manufacturer
     * the key is exactly those sixteen characters; with an ID of sixteen or more characters the
     * key is the ID's first sixteen characters alone.
     */
    private static String getKeyString(final String comicId, String manufacture, String model) {
        return new StringBuilder(comicId)
                .append(manufacture)
                .append(model)
                .append(SUFFIX_1)
                .append(SUFFIX_2)
                .substring(0, 16);
    }

    /**
     * mkdirs creates any missing parents, and its result is ignored, so callers must not assume
     * the folder exists afterwards.
     */
    public static void createDirectoryInStorage(String storageDir, String directoryName) {
        File folder = new File(storageDir, directoryName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    private static File getCacheDir(final Context context) {
        return context.getCacheDir();
    }

    public static File getAudioDir(final Context context) {
        return getDataDir(context, audioDirName);
    }

    public static File getLzGramInternalDir(final Context context) {
        return getDataDir(context, LZ_GRAM_INTERNAL_DIR_NAME);
    }

    /**
     * The folder is created if needed before its File is returned. It is built from two different
     * expressions of the same storage root, the live call and the STORAGE_DIR cached at class
     * load.
     */
    public static File getLzGramExternalDir() {
        IOUtils.createDirectoryInStorage(String.valueOf(Environment.getExternalStorageDirectory()), FORWARD_SLASH + LZ_GRAM_EXTERNAL_DIR_NAME);
        return new File(STORAGE_DIR, LZ_GRAM_EXTERNAL_DIR_NAME);
    }

    public static File getComicPreviewDir(final Context context) {
        return getDataDir(context, previewDirName);
    }

    public static File getComicFullDir(final Context context) {
        return getDataDir(context, fullDirName);
    }

    public static File getComicDemoDir(final Context context) {
        return getDataDir(context, demoDirName);
    }

    /**
     * The in-memory URL cache is cleared first, together with the cache directory it describes, so
     * no cached URL points at a file that was just deleted. The private data folders are emptied
     * but kept, while the external parent folder is removed entirely.
     */
    public static void deleteUserData(final Context context) {
        CachedUrlsManager.getInstance().getCachedUrls().clear();
        deleteDirectoryContent(getCacheDir(context));
        deleteFolder(LZ_GRAM_PARENT_FOLDER_NAME, STORAGE_DIR);
        deleteDirectoryContent(getAudioDir(context));
        deleteDirectoryContent(getComicFullDir(context));
        deleteDirectoryContent(getComicPreviewDir(context));
    }

    /**
     * Returns true while the entry's expiry, moved diffValue seconds earlier, is still after
     * currentDate. For example, expiry 100000 ms and diffValue 30 give 70000: with currentDate
     * 60000 the result is true, with 80000 it is false. A missing entry gives false.
     */
    public static boolean checkFileSoftValid(final Context context, final String getFileName, long diffValue, long currentDate) {
        File dir = getCacheDir(context);
        File[] array = new File[0];

        if (dir != null) {
            array = dir.listFiles((pathName, filename) -> filename.startsWith(getFileName));
        }

        if (array != null && array.length > 0) {
            final File file = array[0];
            final String filename = file.getName();
            String expiryDateString = filename.replace(getFileName, "");

            Date currDate = new Date(currentDate);
            // diffValue is a long, so 1000 * diffValue is computed in long arithmetic and does not
            // overflow the way an int product could.
            Date expiryDate = new Date(Long.valueOf(expiryDateString) - (1000 * diffValue));

            return expiryDate.compareTo(currDate) > 0;
        } else {
            return false;
        }
    }

    /**
     * The name is matched as a prefix, and only the first match is removed, together with
     * everything under it.
     */
    public static void deleteFolder(final String getFileName, final String dir) {
        if (IOUtils.checkFileExists(getFileName, dir)) {
            try {
                IOUtils.deleteDir(IOUtils.getFile(getFileName, dir));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Children are removed before their parent, because File.delete fails on a directory that is
     * not empty; every delete result is ignored.
     */
    private static void deleteDir(File folder) {
        File[] files = folder.listFiles();
        if (files != null) { // null for a plain file or on an I/O error
            for (File f : files) {
                deleteDir(f);
            }
        }
        folder.delete();
    }

    /**
     * Empties the directory but keeps the directory itself. Returns true only if it could be
     * listed and every child, and everything under it, was deleted; it keeps deleting after a
     * failure but still returns false. An empty directory gives true, while null or a plain file
     * gives false.
     */
    public static boolean deleteDirectoryContent(File fileOrDirectory) {
        boolean isSuccess = false;
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                isSuccess = true;
                for (File child : children) {
                    if (child.isDirectory()) {
                        if (deleteDirectoryContent(child) && child.delete() && isSuccess) {
                            isSuccess = true;
                        }
                        else {
                            isSuccess = false;
                        }
                    }
                    else {
                        if (child.delete() && isSuccess) {
                            isSuccess = true;
                        }
                        else {
                            isSuccess = false;
                        }
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Builds the path of a speech-bubble audio file for the reader's current page and language.
     * For example, in the full directory with title key "preview_t1", page 3, language "en" and
     * bubble "b2", the result is <full>/t1/3/audio_normal/en/b2.mp3.
     */
    public static String getBubblePath(final Context context, final String bubbleName, final ComicReader reader) {
        final String lang = reader.getLang();
        final int currentPage = reader.getPageIndex();
        final ComicReaderTitle comicReaderTitle = reader.getComicReaderTitle();

        // Demo mode takes precedence over the title's preview flag; only a non-demo, non-preview
        // title uses the full directory.
        String result = reader.isDemo() ?
                getComicDemoDir(context).getAbsolutePath() :
                comicReaderTitle.isPreview() ?
                        getComicPreviewDir(context).getAbsolutePath() :
                        getComicFullDir(context).getAbsolutePath();

        String titleKey = comicReaderTitle.getStoreTitleKey();

        // The preview prefix is stripped so that preview and full copies of a title use the same
        // folder name under their own base directories; replace removes every occurrence of it.
        titleKey = titleKey.contains(PREVIEW_PREFIX) ? titleKey.replace(PREVIEW_PREFIX, "") : titleKey;

        result += FORWARD_SLASH + titleKey + FORWARD_SLASH + String.valueOf(currentPage)
                + FORWARD_SLASH + "audio_normal"
                + FORWARD_SLASH + lang
                + FORWARD_SLASH + bubbleName
                + ".mp3";

        return result;
    }

    /**
     * Gives <audio dir>/record.3gp, one fixed path, so each new recording replaces the previous
     * one.
     */
    public static String getRecordPath(final Context context) {
        return String.format("%s/%s%s", getAudioDir(context), "record", _3GP_FILE_EXT);
    }

    /**
     * Only PREVIEW maps to the preview directory; every other file type maps to the full
     * directory.
     */
    public static String getComicDirPath(DownloadComicTask.FileType type, Context context) {
        return type == DownloadComicTask.FileType.PREVIEW ?
                getComicPreviewDir(context).getAbsolutePath() :
                getComicFullDir(context).getAbsolutePath();
    }

    public static String getComicDirPath(boolean isPreview, Context context) {
        return isPreview ?
                getComicPreviewDir(context).getAbsolutePath() :
                getComicFullDir(context).getAbsolutePath();
    }

    /**
     * Decryption happens as the reader pulls data, so no plain copy is written to disk. The caller
     * must close the reader, which closes the file, and characters are decoded with the platform
     * default charset.
     */
    static BufferedReader openDecryptedReader(String comicID, String filePath) throws FileNotFoundException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        Cipher cipher = getCipher(comicID, false);

        InputStream fis = new BufferedInputStream(new FileInputStream(filePath));

        InputStream is = new CipherInputStream(fis, cipher);
        return new BufferedReader(new InputStreamReader(is));
    }

    /**
     * True when something starting with the name is present but the .zip archive itself is not, so
     * a download whose archive has not yet been unpacked and removed counts as not downloaded.
     */
    public static boolean isFileDownloaded(String directoryPath, String zipFileName) {
        return checkFileExists(zipFileName, directoryPath) && !checkZipFileExists(directoryPath, zipFileName);
    }

    /**
     * Writes a decrypted copy next to the encrypted file, with "_decr" inserted before .png or
     * .mp3; for example, p1.png becomes p1_decr.png. An I/O failure is only printed, so the
     * returned File may be missing or incomplete.
     */
    public static File decryptFile(final String comicID, File encryptedFile) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        String currentPath = encryptedFile.getParent() + "/" + encryptedFile.getName();
        String decryptedPath;


        decryptedPath = currentPath.replace(PNG_FILE_EXTENSION, "_decr" + PNG_FILE_EXTENSION);
        decryptedPath = decryptedPath.replace(MP3_FILE_EXT, "_decr" + MP3_FILE_EXT);


        File decryptedFile = new File(decryptedPath);
        try {
            copyFileToFile(comicID, encryptedFile, decryptedFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return decryptedFile;
    }

    private static void copyFileToFile(final String comicId, File sourceFile, File destinationFile)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        copyInputStreamToFile(comicId, new BufferedInputStream(new FileInputStream(sourceFile)), destinationFile);
        // The copy takes the source's modification time, so freshness checks based on lastModified
        // see both files as the same age.
        destinationFile.setLastModified(sourceFile.lastModified());
    }

    public static void copyFileToFileSimple(File sourceFile, File destinationFile) throws IOException {
        copyInputStreamToFile(new BufferedInputStream(new FileInputStream(sourceFile)), destinationFile);
        destinationFile.setLastModified(sourceFile.lastModified());
    }

    private static void copyInputStreamToFile(final String comicId, final InputStream source, final File dest)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        copyInputStreamToOutputStream(comicId, source, new BufferedOutputStream(new FileOutputStream(dest)));
    }

    private static void copyInputStreamToFile(final InputStream source, final File dest) throws IOException {
        copyInputStreamToOutputStream(source, new BufferedOutputStream(new FileOutputStream(dest)));
    }

    /**
     * Closing the CipherInputStream lets the cipher check its final block and also closes the
     * source, while the finally block closes the destination even when reading fails.
     */
    private static void copyInputStreamToOutputStream(String comicId, InputStream source, OutputStream destination)
            throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
        Cipher cipher = getCipher(comicId, false);

        try (CipherInputStream is = new CipherInputStream(source, cipher)) {
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    destination.write(buffer, 0, len);
                }
                destination.flush();
            } finally {
                destination.close();
            }
        }
    }

    /**
     * Only the destination is closed here; the source stays open, and closing it is left to the
     * caller.
     */
    private static void copyInputStreamToOutputStream(InputStream source, OutputStream destination)
            throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = source.read(buffer)) != -1) {
                destination.write(buffer, 0, len);
            }
            destination.flush();
        } finally {
            destination.close();
        }
    }

    /**
     * This is the plain counterpart of openDecryptedReader, for files that were never encrypted;
     * it has the same close and charset rules.
     */
    static BufferedReader openPlainReader(String filePath) throws FileNotFoundException {
        InputStream fis = new BufferedInputStream(new FileInputStream(filePath));
        return new BufferedReader(new InputStreamReader(fis));
    }

    /**
     * The path must name an existing, readable directory; otherwise listFiles returns null and
     * files.length throws NullPointerException.
     */
    public static boolean isDirectoryEmpty(String directoryPath) {
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();
        return files.length == 0;
    }

    public static void saveBitmapToFile(Bitmap bitmapImage, String pictureFullPath) {
        OutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(pictureFullPath));
            // Bitmaps are always saved as JPEG at quality 50, whatever extension pictureFullPath
            // has; failures are only printed.
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any previous content is removed by deleting and recreating the file. A failure in
     * createNewFile reaches the caller, but a write failure is only printed, and the text uses the
     * platform default charset.
     */
    public static void writeTextToFile(File file, String sBody) throws IOException {
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();

        try {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
                writer.write(sBody);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapts FFmpeg's response handler to SimpleSuccessListener. An IOException thrown by the
     * listener's onSuccess is printed rather than passed on, and a second command started while
     * one is running is reported through onFailure.
     */
    public static void execFFmpegBinary(FFmpeg ffmpeg, String[] command, final SimpleSuccessListener listener) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    listener.onFailure(s);
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        listener.onSuccess();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (FFmpegCommandAlreadyRunningException ignored) {
            // Told on the main looper, where FFmpeg's own callbacks arrive.
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure("FFmpeg command already running"));
        }
    }

    /**
     * The output path is the input path with every ".mkv" replaced by ".mp4". Any existing output
     * is deleted first because the command has no overwrite flag, and FFmpeg otherwise asks before
     * overwriting a file.
     */
    public static void convertVideo(FFmpeg ffmpeg, String sourcePath, final SimpleSuccessListener listener) {
        String destPath = sourcePath.replace(MKV_FILE_EXT, MP4_FILE_EXT);
        File destFile = new File(destPath);
        if (destFile.exists()) {
            destFile.delete();
        }

        // The video stream is copied unchanged while the audio is encoded to AAC at 192 kbit/s.
        String cmd = "-i " + sourcePath + " -strict experimental -c:v copy -c:a aac -b:a 192k " + destPath;
        // The command is split on single spaces, so a path that contains a space breaks into
        // separate arguments; both paths must be free of spaces.
        String[] command = cmd.split(" ");

        execFFmpegBinary(ffmpeg, command, listener);
    }

}
