package com.mivenix.android.ui.fragments;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves the stand-in's seed data with pages of two entries (its "stubserver.data" setting), so
 * that short lists come in several pages.
 */
public final class SmallPages {
    private static final String DATA_SETTING = "stubserver.data";

    private SmallPages() {
    }

    /** Points the next stand-in server at a copy of the seed data with two entries a page. */
    public static void use() throws IOException {
        File dir = Files.createTempDirectory("seed").toFile();
        dir.deleteOnExit();
        File copy = new File(dir, "seed.json");
        copy.deleteOnExit();
        String seed = new String(Files.readAllBytes(new File("stubs/server/data/seed.json").toPath()),
                StandardCharsets.UTF_8);
        Files.write(copy.toPath(),
                seed.replace("\"pageSize\": 6", "\"pageSize\": 2").getBytes(StandardCharsets.UTF_8));
        System.setProperty(DATA_SETTING, dir.getAbsolutePath());
    }

    /** Back to the seed data as it is. */
    public static void release() {
        System.clearProperty(DATA_SETTING);
    }
}
