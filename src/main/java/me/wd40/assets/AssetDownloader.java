/*
 * Fetches the JSON manifest over HTTP, then streams the single bulk zip it names into a temp file
 * and unpacks it into the asset folder. downloadSongs drives the whole sequence: manifest,
 * directories, manifest save, zip download, extraction and temp deletion. It reports each stage
 * both to the caller's ProgressCallback and to the shared DownloadStatusManager singleton.
 * Progress runs on a 0–100 scale, with the manifest stage at 0–5 and the zip bytes mapped onto
 * 5–100.
 */
package me.wd40.assets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.wd40.Constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles downloading assets from the remote server.
 */
public class AssetDownloader {
    private static final Logger LOGGER = LoggerFactory.getLogger("SoundtrackPlayer/AssetDownloader");

    private final AssetManager assetManager;
    /**
     * NORMAL redirect policy follows redirects except a downgrade from HTTPS to HTTP, so the
     * manifest and zip URLs may point at redirecting hosts.
     */
    private final HttpClient httpClient;
    private final Gson gson;

    public AssetDownloader() {
        this.assetManager = AssetManager.getInstance();
        this.httpClient = HttpClient.newBuilder()
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
        this.gson = new GsonBuilder().create();
    }

    /**
     * Download the manifest from the URL.
     */
    public ManifestData downloadManifest() throws IOException, InterruptedException {
        LOGGER.info("Downloading manifest from {}", Constants.MANIFEST_URL);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(Constants.MANIFEST_URL))
                .GET()
                .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

        // Only an exact 200 is accepted; any other code, including other 2xx codes, becomes an
        // IOException that downloadSongs turns into a failed status.
        if (response.statusCode() != 200) {
            throw new IOException("Failed to download manifest: HTTP " + response.statusCode());
        }

        ManifestData manifest = gson.fromJson(response.body(), ManifestData.class);
        LOGGER.info("Downloaded manifest version {}", manifest.getVersion());
        return manifest;
    }

    /**
     * Download all songs with progress callback.
     */
    public void downloadSongs(ProgressCallback callback) {
        DownloadStatusManager statusManager = DownloadStatusManager.getInstance();

        // Every exception, checked or runtime, lands in the single catch below, so a failure at
        // any stage marks the status failed and calls onError instead of onComplete.
        try {
            // Start tracking download
            statusManager.startDownload();

            // Download manifest first
            callback.onProgress(0, 100, "Downloading manifest...");
            statusManager.setStatusMessage("Downloading manifest...");
            ManifestData manifest = downloadManifest();

            // Update total size from manifest
            statusManager.setTotalSizeMb(manifest.getTotalSizeMb());

            // Create directories
            Files.createDirectories(assetManager.getAssetPath());
            Files.createDirectories(assetManager.getSongsPath());

            // Save manifest
            assetManager.saveManifest(manifest);

            callback.onProgress(5, 100, "Preparing to download songs...");
            statusManager.setStatusMessage("Preparing to download songs...");

            // Get download URL for bulk download
            String downloadUrl = manifest.getDownloadUrl();
            // Converts megabytes to bytes and truncates any fraction; for example, 250.0 MB
            // becomes 262,144,000 bytes.
            long totalSizeBytes = (long)(manifest.getTotalSizeMb() * 1024 * 1024);

            LOGGER.info("Downloading songs from {} ({} MB)", downloadUrl, manifest.getTotalSizeMb());

            // Download the zip file
            Path tempZip = assetManager.getAssetPath().resolve("songs_temp.zip");
            downloadFile(downloadUrl, tempZip, totalSizeBytes, (downloaded, total) -> {
                // Maps the downloaded bytes onto 5–100; for example, 131,072,000 of 262,144,000
                // bytes gives 47.5 + 5 = 52.5, reported as 52 after the cast.
                double progressPercent = (downloaded * 95.0) / total + 5.0;
                String status = String.format("Downloading: %.1f MB / %.1f MB",
                    downloaded / (1024.0 * 1024.0),
                    total / (1024.0 * 1024.0));
                callback.onProgress((long)progressPercent, 100, status);
                statusManager.setProgress((long)progressPercent, 100);
                statusManager.setStatusMessage(status);
            });

            callback.onProgress(95, 100, "Extracting files...");
            statusManager.setProgress(95, 100);
            statusManager.setStatusMessage("Extracting files...");

            // Extract zip file
            extractZip(tempZip, assetManager.getAssetPath());

            // Clean up temp file
            Files.deleteIfExists(tempZip);

            callback.onProgress(100, 100, "Download complete!");
            LOGGER.info("Download and extraction completed successfully");
            // The shared status is marked complete before the caller's onComplete runs, so the
            // callback already sees COMPLETED.
            statusManager.markComplete();
            callback.onComplete();

        } catch (Exception e) {
            LOGGER.error("Error downloading songs", e);
            // If the exception carries no message, both the status and the callback text contain
            // "null".
            statusManager.markFailed(e.getMessage());
            callback.onError("Download failed: " + e.getMessage());
        }
    }

    /**
     * Download a file from URL to path with progress tracking.
     */
    private void downloadFile(String url, Path destination, long expectedSize,
                              DownloadProgressListener listener) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .GET()
                .build();

        HttpResponse<InputStream> response = httpClient.send(request,
            HttpResponse.BodyHandlers.ofInputStream());

        if (response.statusCode() != 200) {
            // The streamed body is closed before throwing, so the connection is released instead
            // of being left open with unread data.
            response.body().close();
            throw new IOException("Failed to download file: HTTP " + response.statusCode());
        }

        // Try-with-resources closes both streams on any error, but a partly written destination
        // file stays on disk.
        try (InputStream in = response.body();
             FileOutputStream out = new FileOutputStream(destination.toFile())) {

            byte[] buffer = new byte[Constants.FILE_BUFFER_SIZE];
            long totalBytesRead = 0;
            int bytesRead;

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                if (listener != null) {
                    // When the manifest gave no positive size, the running byte count also serves
                    // as the total, so the listener sees a ratio of 1 on every chunk.
                    listener.onProgress(totalBytesRead, expectedSize > 0 ? expectedSize : totalBytesRead);
                }
            }
        }
    }

    /**
     * Extract a zip file to a directory.
     */
    public void extractZip(Path zipFile, Path destination) throws IOException {
        LOGGER.info("Extracting {} to {}", zipFile, destination);

        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipFile))) {
            ZipEntry entry;
            int filesExtracted = 0;

            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are resolved against the destination and normalized before the
                // prefix check, so a name such as ../x is rejected and aborts the whole
                // extraction; files already written stay in place.
                Path entryPath = destination.resolve(entry.getName());

                // Security check: ensure path is within destination
                if (!entryPath.normalize().startsWith(destination.normalize())) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    Files.createDirectories(entryPath);
                } else {
                    Files.createDirectories(entryPath.getParent());
                    // An existing file at the entry path is overwritten.
                    try (FileOutputStream fos = new FileOutputStream(entryPath.toFile())) {
                        byte[] buffer = new byte[Constants.FILE_BUFFER_SIZE];
                        int len;
                        // Reads stop at the end of the current entry, where ZipInputStream returns
                        // -1, before moving on to the next entry.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                    filesExtracted++;
                }

                zis.closeEntry();
            }

            LOGGER.info("Extracted {} files", filesExtracted);
        }
    }

    /**
     * Callback interface for download progress.
     */
    public interface ProgressCallback {
        /**
         * downloadSongs always passes 100 as the total, so current is a percentage.
         */
        void onProgress(long current, long total, String message);
        void onComplete();
        void onError(String error);
    }

    /**
     * Callback interface for file download progress.
     */
    private interface DownloadProgressListener {
        /**
         * downloaded is cumulative since the start of the transfer, not the size of the latest
         * chunk.
         */
        void onProgress(long downloaded, long total);
    }
}
