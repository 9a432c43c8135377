package me.wd40.assets;

import java.util.ArrayList;
import java.util.List;

/**
 * The asset server's manifest.json as Gson reads it: the pack's version and size, the URL of its songs zip and
 * its tracks, each with a path relative to the songs folder.
 */
public class ManifestData {
    private String version;
    private float totalSizeMb;
    private String downloadUrl;
    private int fileCount;
    private List<TrackEntry> tracks = new ArrayList<>();

    public String getVersion() { return version; }
    public float getTotalSizeMb() { return totalSizeMb; }
    public String getDownloadUrl() { return downloadUrl; }
    public int getFileCount() { return fileCount; }
    public List<TrackEntry> getTracks() { return tracks; }

    public static class TrackEntry {
        private String path;
        private String name;
        private String composer;
        private String category;
        private String subcategory;
        public String getPath() { return path; }
        public String getName() { return name; }
        public String getComposer() { return composer; }
        public String getCategory() { return category; }
        public String getSubcategory() { return subcategory; }
    }
}
