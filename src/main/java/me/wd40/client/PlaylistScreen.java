/*
 * Builds a full-screen view that lists tracks from SoundtrackPlayerManager, filtered by a search
 * string and optionally by one Playlist picked in a right-hand sidebar. From it the user can play
 * tracks, change playlist membership, create, rename and delete playlists, and copy audio files
 * into the custom tracks folder. updateFilteredTracks alone turns the search text and
 * selectedPlaylist into filteredTracks and the scroll bounds, and the handlers that change either
 * one call it. Each frame, rendering records which row or indicator is under the pointer, and the
 * overlays drawn last read that state. Clicks reach the widgets first and then a custom handler
 * that repeats the drawing geometry to find the row hit, while key presses reach the custom
 * handler first.
 */
package me.wd40.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import me.wd40.assets.AssetManager;
import me.wd40.audio.TrackInfo;
import me.wd40.playlist.Playlist;
import me.wd40.playlist.PlaylistManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Playlist management screen with integrated search
 * Provides playlist creation, editing, and search functionality
 */
@Environment(EnvType.CLIENT)
public class PlaylistScreen extends class_437 {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlaylistScreen");

    /**
     * Layout sizes shared by drawing and click handling: both repeat the same sums built from
     * these constants, so changing one here moves the drawn rows and their hit areas together.
     */
    private static final int SIDEBAR_WIDTH = 220;
    private static final int TRACK_ENTRY_HEIGHT = 24;
    private static final int SEARCH_BAR_HEIGHT = 20;
    private static final int PADDING = 10;
    private static final int BUTTON_HEIGHT = 20;
    private static final int PLAYLIST_ENTRY_HEIGHT = 22;

    // Color scheme
    private static final int COLOR_BACKGROUND = 0xC0101010;
    private static final int COLOR_PANEL = 0xE0202020;
    private static final int COLOR_PANEL_DARK = 0xE0151515;
    private static final int COLOR_BORDER = 0xFF404040;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_GRAY = 0xFFAAAAAA;
    private static final int COLOR_LIGHT_GRAY = 0xFFCCCCCC;
    private static final int COLOR_GREEN = 0xFF55FF55;
    private static final int COLOR_BLUE = 0xFF5555FF;
    private static final int COLOR_YELLOW = 0xFFFFFF55;
    private static final int COLOR_HOVER = 0x40FFFFFF;
    private static final int COLOR_SELECTED = 0x60FFFFFF;
    private static final int COLOR_CONTEXT_MENU_BG = 0xF0303030;
    private static final int COLOR_CONTEXT_MENU_HOVER = 0xFF404040;

    /**
     * Largest gap between two left-clicks on the same track or playlist row that still counts as a
     * double-click, measured on the clock read from class_156.method_658.
     */
    private static final double DOUBLE_CLICK_THRESHOLD = 500;

    /**
     * Screen restored by the Back button and by method_25419.
     */
    private final class_437 parent;
    /**
     * Both are obtained through getInstance once, at construction; track data and playlists are
     * read from them again on every frame instead of being cached here.
     */
    private final SoundtrackPlayerManager manager;
    private final PlaylistManager playlistManager;

    // UI Components
    private class_342 searchField;
    private class_4185 createPlaylistButton;
    private class_4185 deletePlaylistButton;
    private class_4185 backButton;
    private class_4185 homeButton;

    // State
    private List<Integer> filteredTracks;
    /**
     * Position in filteredTracks of the first visible row. The scroll handler and
     * updateFilteredTracks keep it within 0..maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Largest scrollOffset that still fills the list; for 40 filtered tracks and 15 visible rows
     * it is 25, and it is 0 whenever everything fits.
     */
    private int maxScroll = 0;

    /**
     * Decides whether the list starts from the playlist's own track indices or from every index in
     * the manager; updateButtons makes the delete and All Tracks buttons follow it.
     */
    private Playlist selectedPlaylist = null;  // null = show all tracks
    private int hoveredTrackIndex = -1;
    private int hoveredPlaylistIndex = -1;
    /**
     * renderTrackList resets it to -1 each frame and renderTrackEntry sets it, so it only ever
     * holds a track whose count indicator was under the pointer in the current frame.
     */
    private int hoveredPlaylistIconTrack = -1;  // Track showing playlist tooltip


    // Double-click detection for tracks
    private long lastClickTime = 0;
    /**
     * Track index and time of the last single left-click; a second click on the same index within
     * DOUBLE_CLICK_THRESHOLD plays that track.
     */
    private int lastClickedTrack = -1;

    /**
     * The same pair for sidebar rows, keyed by the row's position in getPlaylists rather than by
     * playlist id.
     */
    private long lastPlaylistClickTime = 0;
    private int lastClickedPlaylist = -1;

    // Context menu for track operations
    private boolean showContextMenu = false;
    /**
     * Pointer position where the menu was opened; drawing and hit testing both clamp it so the
     * menu stays on screen.
     */
    private int contextMenuX = 0;
    private int contextMenuY = 0;
    private int contextMenuTrackIndex = -1;
    /**
     * showTrackContextMenu rebuilds it from scratch each time the menu opens; its size sets the
     * menu height.
     */
    private List<ContextMenuItem> contextMenuItems = new ArrayList<>();

    /**
     * Only stores references. The widgets are built later in method_25426, so searchField stays
     * null until then, and updateFilteredTracks treats that as an empty query.
     */
    public PlaylistScreen(class_437 parent) {
        super(class_2561.method_43470("Playlists & Search"));
        this.parent = parent;
        this.manager = SoundtrackPlayerManager.getInstance();
        this.playlistManager = PlaylistManager.getInstance();
        this.filteredTracks = new ArrayList<>();
    }

    /**
     * Builds and registers every widget, placing them from field_22789 as the horizontal extent
     * and field_22790 as the vertical one. With field_22789 at 800, the search bar is 800 - 220 -
     * 30 = 550 wide, the same width as the track list below it.
     */
    @Override
    protected void method_25426() {
        super.method_25426();

        // Search field at top
        int searchBarWidth = this.field_22789 - SIDEBAR_WIDTH - PADDING * 3;
        this.searchField = new class_342(this.field_22793, PADDING, PADDING,
                searchBarWidth, SEARCH_BAR_HEIGHT, class_2561.method_43470("Search tracks..."));
        this.searchField.method_1880(100);
        this.searchField.method_47404(class_2561.method_43470("Search by name or composer..."));
        // Each text change refilters and then jumps back to the top. The reset comes after the
        // refilter, which has already clamped scrollOffset to the new maxScroll.
        this.searchField.method_1863(text -> {
            updateFilteredTracks();
            scrollOffset = 0;
        });
        this.method_37063(searchField);
        // Runs once here so the list is filled before anything is typed; searchField exists by
        // now, so its current text is used.
        updateFilteredTracks();

        // Bottom buttons
        this.backButton = class_4185.method_46430(
                        class_2561.method_43470("Back to Player"),
                        button -> {
                            if (this.field_22787 != null) {
                                this.field_22787.method_1507(parent);
                            }
                        })
                .method_46434(PADDING, this.field_22790 - BUTTON_HEIGHT - PADDING, 120, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(backButton);

        // Home button (only shows when viewing a playlist)
        this.homeButton = class_4185.method_46430(
                        class_2561.method_43470("All Tracks"),
                        button -> {
                            this.selectedPlaylist = null;
                            updateFilteredTracks();
                            updateButtons();
                            LOGGER.info("Returned to all tracks view");
                        })
                .method_46434(PADDING + 125, this.field_22790 - BUTTON_HEIGHT - PADDING, 100, BUTTON_HEIGHT)
                .method_46431();
        // Set from the selection at build time; updateButtons keeps it in step from then on.
        this.homeButton.field_22764 = selectedPlaylist != null;
        this.method_37063(homeButton);

        // Add songs button
        class_4185 addSongsButton = class_4185.method_46430(
                        class_2561.method_43470("+ Add Songs"),
                        button -> openAddSongsDialog())
                .method_46434(PADDING + 230, this.field_22790 - BUTTON_HEIGHT - PADDING, 110, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(addSongsButton);

        // Rescan custom tracks button
        class_4185 rescanButton = class_4185.method_46430(
                        class_2561.method_43470("Rescan Custom"),
                        button -> {
                            // Refilters straight after the rescan because getTotalTracks, and so
                            // the all-tracks range, may have changed.
                            manager.rescanCustomTracks();
                            updateFilteredTracks();
                            LOGGER.info("Rescanned custom tracks");
                        })
                .method_46434(PADDING + 345, this.field_22790 - BUTTON_HEIGHT - PADDING, 120, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(rescanButton);

        // Playlist management buttons (sidebar)
        int sidebarX = this.field_22789 - SIDEBAR_WIDTH - PADDING;
        // Both sidebar buttons sit below playlistEndY. With field_22790 at 480 they start at 420
        // and 445, while playlist rows stop at 400.
        int buttonY = this.field_22790 - 40 - BUTTON_HEIGHT;

        this.createPlaylistButton = class_4185.method_46430(
                        class_2561.method_43470("+ Create Playlist"),
                        button -> openCreatePlaylistDialog())
                .method_46434(sidebarX + 5, buttonY, SIDEBAR_WIDTH - 10, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(createPlaylistButton);

        this.deletePlaylistButton = class_4185.method_46430(
                        class_2561.method_43470("- Delete Playlist"),
                        button -> confirmDeletePlaylist())
                .method_46434(sidebarX + 5, buttonY + BUTTON_HEIGHT + 5, SIDEBAR_WIDTH - 10, BUTTON_HEIGHT)
                .method_46431();
        this.method_37063(deletePlaylistButton);

        // Applies the current selection to the buttons just created.
        updateButtons();
    }

    /**
     * Keeps the two selection-dependent buttons in step with selectedPlaylist:
     * deletePlaylistButton's field_22763 and homeButton's field_22764 are both true only while a
     * playlist is selected. The null checks let it be called before method_25426 has built the
     * buttons.
     */
    private void updateButtons() {
        if (deletePlaylistButton != null) {
            deletePlaylistButton.field_22763 = selectedPlaylist != null;
        }
        if (homeButton != null) {
            homeButton.field_22764 = selectedPlaylist != null;
        }
    }


    /**
     * Suggests a default name one past the current playlist count, so with 2 playlists the field
     * starts at 'My Playlist 3'. createPlaylist runs on confirm and the empty Runnable runs on
     * cancel.
     */
    private void openCreatePlaylistDialog() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new TextInputScreen(
                    this,
                    "Enter playlist name:",
                    "My Playlist " + (playlistManager.getPlaylists().size() + 1),
                    this::createPlaylist,
                    () -> {}
            ));
        }
    }

    /**
     * Selects the new, empty playlist at once, so the list shows its zero tracks and the delete
     * and All Tracks buttons become active.
     */
    private void createPlaylist(String name) {
        Playlist newPlaylist = playlistManager.createPlaylist(name);
        LOGGER.info("Created playlist: {}", name);
        selectedPlaylist = newPlaylist;
        updateFilteredTracks();
        updateButtons();
    }

    private void confirmDeletePlaylist() {
        // Returns early without a selection, since there is nothing to name or delete.
        if (selectedPlaylist == null) return;

        // Captured now for the prompt text and the log line, before the callback can clear
        // selectedPlaylist.
        String playlistName = selectedPlaylist.getName();

        if (this.field_22787 != null) {
            this.field_22787.method_1507(new class_410(
                    confirmed -> {
                        if (confirmed) {
                            // Deletes by id through the manager, then clears the selection and
                            // refilters so the list falls back to all tracks.
                            playlistManager.deletePlaylist(selectedPlaylist.getId());
                            LOGGER.info("Deleted playlist: {}", playlistName);
                            selectedPlaylist = null;
                            updateFilteredTracks();
                            updateButtons();
                        }
                        // Runs for both answers, so cancelling also returns to this screen with
                        // its state unchanged.
                        if (this.field_22787 != null) {
                            this.field_22787.method_1507(this);
                        }
                    },
                    class_2561.method_43470("Delete Playlist"),
                    class_2561.method_43470("Are you sure you want to delete '" + playlistName + "'?")
            ));
        }
    }

    /**
     * Renames the Playlist object in place and saves. No refilter is needed because track
     * membership is unchanged, and names are read again on every frame.
     */
    private void openRenamePlaylistDialog(Playlist playlist) {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new TextInputScreen(
                    this,
                    "Rename playlist:",
                    playlist.getName(),
                    name -> {
                        playlist.setName(name);
                        playlistManager.savePlaylists();
                        LOGGER.info("Renamed playlist to: {}", name);
                    },
                    () -> {}
            ));
        }
    }

    /**
     * Runs the native file picker on CompletableFuture's default executor so the caller does not
     * wait on the dialog. Any exception inside is only logged. The copying that follows runs on
     * that same background thread.
     */
    private void openAddSongsDialog() {
        // Use Tiny File Dialogs for native file picker
        CompletableFuture.runAsync(() -> {
            try {
                LOGGER.info("Opening native file picker dialog...");

                // Use Tiny File Dialogs for native file picker
                try (MemoryStack stack = MemoryStack.stackPush()) {

                    // Holds exactly the four patterns put below; flip then sets the limit to 4 and
                    // the position to 0 so the dialog reads all of them. The buffers live on the
                    // MemoryStack and are released when the try block pops it, after the dialog
                    // has returned.
                    PointerBuffer filterPatterns = stack.mallocPointer(4);
                    filterPatterns.put(stack.UTF8("*.mp3"));
                    filterPatterns.put(stack.UTF8("*.wav"));
                    filterPatterns.put(stack.UTF8("*.ogg"));
                    filterPatterns.put(stack.UTF8("*.flac"));
                    filterPatterns.flip();

                    // The final true allows several files to be picked at once; a null result
                    // means the dialog closed without a choice.
                    String result = TinyFileDialogs.tinyfd_openFileDialog(
                            "Select Audio Files to Add",
                            null,
                            filterPatterns,
                            "Audio Files (*.mp3, *.wav, *.ogg, *.flac)",
                            true
                    );

                    if (result != null && !result.isEmpty()) {
                        LOGGER.info("Files selected: {}", result);

                        // Tiny File Dialogs returns files separated by |
                        String[] filePaths = result.split("\\|");
                        File[] selectedFiles = new File[filePaths.length];
                        for (int i = 0; i < filePaths.length; i++) {
                            selectedFiles[i] = new File(filePaths[i]);
                        }

                        // Copy files to custom tracks folder
                        copyFilesToCustomFolder(selectedFiles);
                    } else {
                        LOGGER.info("File selection cancelled");
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Failed to open file picker dialog", e);
            }
        });
    }

    /**
     * Copies each file into the custom tracks folder under its own name and counts successes and
     * failures; one failed file does not stop the rest. It runs on the picker's background thread,
     * so the rescan and refilter are passed to field_22787.execute instead of being run here.
     */
    private void copyFilesToCustomFolder(File[] files) {
        Path customFolder = AssetManager.getInstance().getCustomTracksPath();

        int successCount = 0;
        int failCount = 0;

        for (File file : files) {
            try {
                // Validate file size (max 50MB)
                long fileSizeInMB = file.length() / (1024 * 1024);
                // The size is rounded down to whole units of 1024 * 1024 bytes before the check. A
                // file of 50.9 such units counts as 50 and is copied, while 51 or more is skipped
                // and counted as a failure.
                if (fileSizeInMB > 50) {
                    LOGGER.warn("File too large ({}MB), skipping: {}", fileSizeInMB, file.getName());
                    failCount++;
                    continue;
                }

                // Copy file to custom tracks folder
                Path destination = customFolder.resolve(file.getName());
                // REPLACE_EXISTING overwrites a file of the same name already in the folder
                // instead of raising an error.
                Files.copy(
                        file.toPath(),
                        destination,
                        StandardCopyOption.REPLACE_EXISTING
                );

                LOGGER.info("Copied {} to custom tracks folder", file.getName());
                successCount++;
            } catch (Exception e) {
                LOGGER.error("Failed to copy file: {}", file.getName(), e);
                failCount++;
            }
        }

        // Rescan custom tracks to load the new files
        if (successCount > 0) {
            LOGGER.info("Successfully added {} custom song(s)", successCount);
            // The rescan runs only when at least one copy succeeded. If field_22787 is null
            // nothing is rescanned, and the new files show up only after a later rescan.
            if (this.field_22787 != null) {
                this.field_22787.execute(() -> {
                    manager.rescanCustomTracks();
                    updateFilteredTracks();
                });
            }
        }

        if (failCount > 0) {
            LOGGER.warn("Failed to add {} file(s)", failCount);
        }
    }


    /**
     * Rebuilds filteredTracks from the current query and selection, then recomputes maxScroll and
     * pulls scrollOffset back inside it. The query is lower-cased and trimmed, and a track matches
     * if its lower-cased name or composer contains it, so ' rain ' matches a track named 'Rainy
     * Day'.
     */
    private void updateFilteredTracks() {
        String query = searchField != null ? searchField.method_1882().toLowerCase().trim() : "";

        // Three cases. With no query and no playlist, every index from 0 to getTotalTracks()-1 is
        // listed in order. A selected playlist keeps its own index order, filtered only when the
        // query is non-empty. A query on its own filters the full range.
        if (query.isEmpty() && selectedPlaylist == null) {
            // Show all tracks
            filteredTracks = IntStream.range(0, manager.getTotalTracks())
                    .boxed()
                    .collect(Collectors.toList());
        } else if (selectedPlaylist != null) {
            // Show playlist tracks (optionally filtered by search)
            filteredTracks = selectedPlaylist.getTrackIndices().stream()
                    .filter(index -> {
                        if (query.isEmpty()) return true;
                        String trackName = manager.getTrackName(index).toLowerCase();
                        String composer = manager.getTrackComposer(index).toLowerCase();
                        return trackName.contains(query) || composer.contains(query);
                    })
                    .collect(Collectors.toList());
        } else {
            // Search all tracks
            filteredTracks = IntStream.range(0, manager.getTotalTracks())
                    .filter(i -> {
                        String trackName = manager.getTrackName(i).toLowerCase();
                        String composer = manager.getTrackComposer(i).toLowerCase();
                        return trackName.contains(query) || composer.contains(query);
                    })
                    .boxed()
                    .collect(Collectors.toList());
        }

        // Calculate max scroll
        int trackListHeight = this.field_22790 - PADDING * 3 - SEARCH_BAR_HEIGHT - BUTTON_HEIGHT - 40;
        // Uses the same height as renderTrackList, field_22790 - 110 in both. With field_22790 at
        // 480 that is 370 / 24 = 15 whole rows, so 40 matches give maxScroll 25 and 10 matches
        // give 0.
        int visibleTracks = trackListHeight / TRACK_ENTRY_HEIGHT;
        this.maxScroll = Math.max(0, filteredTracks.size() - visibleTracks);
        // Only ever lowers scrollOffset, so a refilter that shrinks the list stays in range
        // without jumping back to the top.
        scrollOffset = Math.min(scrollOffset, maxScroll);
    }

    /**
     * Draws in a fixed order: background, track list and sidebar, then the registered widgets,
     * then the title and count text, and the overlays last so they sit on top. renderTrackList
     * must run before the tooltip check because it sets hoveredPlaylistIconTrack for this frame.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Background
        context.method_25296(0, 0, this.field_22789, this.field_22790, COLOR_BACKGROUND, COLOR_BACKGROUND);

        // Custom rendering first
        renderTrackList(context, mouseX, mouseY);
        renderSidebar(context, mouseX, mouseY);

        // Widgets (search field, buttons)
        super.method_25394(context, mouseX, mouseY, delta);

        // Title
        String title = selectedPlaylist != null ? "♪ " + selectedPlaylist.getName().toUpperCase() + " ♪" : "♪ PLAYLISTS & SEARCH ♪";
        int titleWidth = field_22793.method_1727(title);
        // Centres the title over the area left of the sidebar. With field_22789 at 800 the centre
        // is (800 - 230) / 2 = 285, less half the title width.
        int titleX = (this.field_22789 - SIDEBAR_WIDTH - PADDING) / 2 - titleWidth / 2;
        context.method_25303(field_22793, title, titleX, PADDING + SEARCH_BAR_HEIGHT + 8, selectedPlaylist != null ? COLOR_YELLOW : COLOR_WHITE);

        // Track count
        String countText = selectedPlaylist != null
                ? String.format("'%s' - %d tracks", selectedPlaylist.getName(), filteredTracks.size())
                : String.format("Showing %d of %d tracks", filteredTracks.size(), manager.getTotalTracks());
        // In playlist view the number is the filtered size, so a search inside a playlist lowers
        // it.
        context.method_25303(field_22793, countText, PADDING, PADDING + SEARCH_BAR_HEIGHT + 22, COLOR_GRAY);

        // Context menu (drawn last so it appears on top)
        if (showContextMenu) {
            renderContextMenu(context, mouseX, mouseY);
        }

        // Render playlist tooltip (drawn last so it appears on top)
        if (!showContextMenu && hoveredPlaylistIconTrack >= 0 && selectedPlaylist == null) {
            // The tooltip appears only in all-tracks view and never while the menu is open, which
            // matches where renderTrackEntry draws the count indicator.
            renderPlaylistTooltip(context, hoveredPlaylistIconTrack, mouseX, mouseY);
        }
    }

    /**
     * Lays out the list below the title and count lines and draws only rows that fit completely.
     * With field_22790 at 480 the list spans y 70 to 440, giving 15 rows of 24 that start at
     * filteredTracks[scrollOffset].
     */
    private void renderTrackList(class_332 context, int mouseX, int mouseY) {
        int trackListX = PADDING;
        int trackListY = PADDING * 2 + SEARCH_BAR_HEIGHT + 30;
        int trackListWidth = this.field_22789 - SIDEBAR_WIDTH - PADDING * 3;
        int trackListHeight = this.field_22790 - trackListY - PADDING * 2 - BUTTON_HEIGHT;

        // Background
        context.method_25294(trackListX, trackListY, trackListX + trackListWidth, trackListY + trackListHeight, COLOR_PANEL);
        drawBorder(context, trackListX, trackListY, trackListWidth, trackListHeight, COLOR_BORDER);

        // Reset hover states
        hoveredTrackIndex = -1;
        // Cleared every frame before the rows are drawn, so a hover left over from a row that has
        // scrolled away is never used.
        hoveredPlaylistIconTrack = -1;

        // Track entries
        int visibleTracks = trackListHeight / TRACK_ENTRY_HEIGHT;
        int startIndex = scrollOffset;
        // Stops at the end of filteredTracks when fewer rows remain than fit.
        int endIndex = Math.min(startIndex + visibleTracks, filteredTracks.size());

        for (int i = startIndex; i < endIndex; i++) {
            int trackIndex = filteredTracks.get(i);
            // Row position is relative to scrollOffset, the same mapping that
            // handleCustomMouseClick reverses.
            int entryY = trackListY + (i - startIndex) * TRACK_ENTRY_HEIGHT;

            renderTrackEntry(context, trackIndex, trackListX, entryY, trackListWidth, mouseX, mouseY);
        }
    }

    /**
     * Draws one row in fixed columns measured from its left edge x: name from x+5, composer text
     * after the name column, custom badge at width-105, playlist count at width-85 and duration at
     * width-50. Hover is ignored while the context menu is open, so the row under the menu is not
     * highlighted.
     */
    private void renderTrackEntry(class_332 context, int trackIndex, int x, int y, int width, int mouseX, int mouseY) {
        boolean isHovered = !showContextMenu && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + TRACK_ENTRY_HEIGHT;
        boolean isCurrentTrack = manager.getCurrentTrackIndex() == trackIndex;
        boolean isInPlaylist = selectedPlaylist != null && selectedPlaylist.containsTrack(trackIndex);

        // Hover highlight
        if (isHovered) {
            hoveredTrackIndex = trackIndex;
            context.method_25294(x, y, x + width, y + TRACK_ENTRY_HEIGHT, COLOR_HOVER);
        }

        // Playlist indicator (subtle background for tracks in selected playlist)
        if (isInPlaylist && selectedPlaylist == null) {
            context.method_25294(x, y, x + width, y + TRACK_ENTRY_HEIGHT, 0x20FFFF00);
        }

        // Track info
        TrackInfo track = manager.getTrackInfo(trackIndex);
        // Name, composer and duration come from separate manager lookups by track index. Only the
        // album and the custom flag come from TrackInfo, which may be null.
        String trackName = manager.getTrackName(trackIndex);
        String composer = manager.getTrackComposer(trackIndex);
        float durationSeconds = manager.getTrackDuration(trackIndex);
        String duration = formatDuration(durationSeconds);

        // Playing indicator and track name
        String prefix = isCurrentTrack ? "► " : "  ";
        int textColor = isCurrentTrack ? COLOR_GREEN : COLOR_WHITE;

        // Leaves 220 on the right for composer, badge, count and duration; at width 550 the name
        // gets 330 before truncateText adds an ellipsis.
        int maxNameWidth = width - 220;
        String displayName = truncateText(trackName, maxNameWidth);
        context.method_51433(field_22793, prefix + displayName, x + 5, y + 6, textColor, false);

        // Composer and metadata (show album for custom tracks if available)
        String composerText = composer;
        // The album is appended only for custom tracks whose album is non-empty.
        if (track != null && track.isCustomTrack() && track.getAlbum() != null && !track.getAlbum().isEmpty()) {
            composerText = composer + " • " + track.getAlbum();
        }
        context.method_51433(field_22793, composerText, x + maxNameWidth + 15, y + 6, COLOR_LIGHT_GRAY, false);

        // Duration
        context.method_51433(field_22793, duration, x + width - 50, y + 6, COLOR_GRAY, false);

        // Custom track indicator
        if (track != null && track.isCustomTrack()) {
            // The badge is 16 by 14, set 3 below the row top, between the composer text and the
            // count indicator.
            int badgeX = x + width - 105;
            int badgeY = y + 3;
            int badgeWidth = 16;
            int badgeHeight = 14;

            // Draw badge background
            context.method_25294(badgeX, badgeY, badgeX + badgeWidth, badgeY + badgeHeight, 0xFF8844FF);

            // Draw "C" text
            context.method_51433(field_22793, "C", badgeX + 5, y + 6, COLOR_WHITE, false);
        }

        // Playlist count indicator (shown when not viewing a specific playlist)
        if (selectedPlaylist == null) {
            // Counting scans every playlist for each visible row on each frame, so the cost grows
            // with rows times playlists.
            int playlistCount = countPlaylistsContaining(trackIndex);
            if (playlistCount > 0) {
                String indicator = "♪" + playlistCount;
                int indicatorX = x + width - 85;
                int indicatorY = y + 6;
                int indicatorWidth = field_22793.method_1727(indicator);

                // Check if hovering over this indicator
                if (mouseX >= indicatorX && mouseX < indicatorX + indicatorWidth &&
                    mouseY >= indicatorY - 2 && mouseY < indicatorY + 12) {
                    // The hit box spans the indicator's text width and runs from 2 above to 12
                    // below its text line. The match is kept for the tooltip, which is drawn after
                    // all rows.
                    hoveredPlaylistIconTrack = trackIndex;
                }

                context.method_51433(field_22793, indicator, indicatorX, indicatorY, COLOR_BLUE, false);
            }
        }
    }

    /**
     * Counts the playlists whose containsTrack is true for the index; a result of 0 means no
     * indicator is drawn.
     */
    private int countPlaylistsContaining(int trackIndex) {
        return (int) playlistManager.getPlaylists().stream()
                .filter(p -> p.containsTrack(trackIndex))
                .count();
    }

    /**
     * Lists every playlist holding the track under a yellow heading. The box is the widest line
     * plus 12 wide and 11 per line plus 8 tall, so two playlists give three lines and a height of
     * 41. It opens to the right of the pointer and flips left if it would cross the sidebar gap.
     * It is then clamped to the bottom and finally to the top, so the top clamp wins on a very
     * short screen.
     */
    private void renderPlaylistTooltip(class_332 context, int trackIndex, int mouseX, int mouseY) {
        // Get all playlist names containing this track
        List<String> playlistNames = playlistManager.getPlaylists().stream()
                .filter(p -> p.containsTrack(trackIndex))
                .map(Playlist::getName)
                .collect(Collectors.toList());

        if (playlistNames.isEmpty()) return;

        // Create tooltip title
        List<String> tooltipLines = new ArrayList<>();
        tooltipLines.add("In playlists:");
        tooltipLines.addAll(playlistNames);

        // Calculate tooltip dimensions
        int tooltipWidth = 0;
        for (String line : tooltipLines) {
            int lineWidth = field_22793.method_1727(line);
            if (lineWidth > tooltipWidth) {
                tooltipWidth = lineWidth;
            }
        }
        tooltipWidth += 12;  // Padding

        int tooltipHeight = tooltipLines.size() * 11 + 8;  // Line height + padding

        // Position tooltip near mouse
        int tooltipX = mouseX + 12;
        int tooltipY = mouseY - 10;

        // Keep within screen bounds
        if (tooltipX + tooltipWidth > this.field_22789 - SIDEBAR_WIDTH - PADDING * 2) {
            // With field_22789 at 800 the limit is 560. A 100-wide tooltip with the pointer at x
            // 500 would end at 612, so it moves to 500 - 100 - 12 = 388.
            tooltipX = mouseX - tooltipWidth - 12;
        }
        if (tooltipY + tooltipHeight > this.field_22790) {
            tooltipY = this.field_22790 - tooltipHeight - 5;
        }
        if (tooltipY < 5) {
            tooltipY = 5;
        }

        // Draw tooltip background
        context.method_25294(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, 0xF0101010);
        drawBorder(context, tooltipX, tooltipY, tooltipWidth, tooltipHeight, COLOR_BLUE);

        // Draw tooltip text
        int textY = tooltipY + 5;
        for (int i = 0; i < tooltipLines.size(); i++) {
            String line = tooltipLines.get(i);
            int textColor = (i == 0) ? COLOR_YELLOW : COLOR_WHITE;
            context.method_25303(field_22793, line, tooltipX + 6, textY, textColor);
            textY += 11;  // Line spacing
        }
    }

    /**
     * Draws the playlist panel and its rows and records hoveredPlaylistIndex. Rows stop at
     * playlistEndY with no scrolling, so playlists past the cut-off are neither drawn nor
     * clickable.
     */
    private void renderSidebar(class_332 context, int mouseX, int mouseY) {
        int sidebarX = this.field_22789 - SIDEBAR_WIDTH - PADDING;
        int sidebarY = PADDING;
        int sidebarHeight = this.field_22790 - PADDING * 2;

        // Sidebar background
        context.method_25294(sidebarX, sidebarY, sidebarX + SIDEBAR_WIDTH, sidebarY + sidebarHeight, COLOR_PANEL_DARK);
        drawBorder(context, sidebarX, sidebarY, SIDEBAR_WIDTH, sidebarHeight, COLOR_BORDER);

        // Title
        context.method_25303(field_22793, "♪ Playlists", sidebarX + 8, sidebarY + 8, COLOR_WHITE);

        // Separator
        context.method_25294(sidebarX + 5, sidebarY + 25, sidebarX + SIDEBAR_WIDTH - 5, sidebarY + 26, COLOR_BORDER);

        // Playlist entries
        int playlistStartY = sidebarY + 35;
        int playlistEndY = playlistEndY();
        int availableHeight = playlistEndY - playlistStartY;

        List<Playlist> playlists = playlistManager.getPlaylists();
        // Reset before the loop so it stays -1 when the pointer is over no row.
        hoveredPlaylistIndex = -1;

        if (playlists.isEmpty()) {
            String emptyText = "No playlists";
            context.method_51433(field_22793, emptyText,
                    sidebarX + SIDEBAR_WIDTH / 2 - field_22793.method_1727(emptyText) / 2,
                    playlistStartY + 20, COLOR_GRAY, false);
        } else {
            for (int i = 0; i < playlists.size(); i++) {
                Playlist playlist = playlists.get(i);
                int entryY = playlistStartY + i * PLAYLIST_ENTRY_HEIGHT;

                // Only whole rows are drawn. With field_22790 at 480, rows start at 45 and must
                // end by 400, so 16 rows fit and the 17th playlist onward is hidden.
                if (entryY + PLAYLIST_ENTRY_HEIGHT > playlistEndY) break;

                boolean isHovered = !showContextMenu && mouseX >= sidebarX && mouseX < sidebarX + SIDEBAR_WIDTH &&
                                    mouseY >= entryY && mouseY < entryY + PLAYLIST_ENTRY_HEIGHT;
                // Selection is matched by id, so a different Playlist object with the same id
                // still shows as selected.
                boolean isSelected = selectedPlaylist != null && selectedPlaylist.getId().equals(playlist.getId());

                // Hover/selection highlight
                if (isHovered) {
                    hoveredPlaylistIndex = i;
                    context.method_25294(sidebarX + 2, entryY, sidebarX + SIDEBAR_WIDTH - 2, entryY + PLAYLIST_ENTRY_HEIGHT - 2, COLOR_HOVER);
                }

                // Hover and selection are separate fills, so a hovered selected row gets both
                // stacked.
                if (isSelected) {
                    context.method_25294(sidebarX + 2, entryY, sidebarX + SIDEBAR_WIDTH - 2, entryY + PLAYLIST_ENTRY_HEIGHT - 2, COLOR_SELECTED);
                }

                // Playlist name + track count
                String playlistText = String.format("♫ %s (%d)", playlist.getName(), playlist.getTrackCount());
                // The count comes from getTrackCount, so it covers the whole playlist even while a
                // search narrows the list.
                String truncated = truncateText(playlistText, SIDEBAR_WIDTH - 15);
                int color = isSelected ? COLOR_GREEN : COLOR_LIGHT_GRAY;
                context.method_51433(field_22793, truncated, sidebarX + 8, entryY + 4, color, false);
            }
        }
    }

    /** Where the sidebar's playlist rows stop. */
    private int playlistEndY() {
        // Fixed at 80 above the bottom edge so rows end before the Create button at field_22790 -
        // 60. renderSidebar and handleCustomMouseClick both call it, so drawing and clicks share
        // the same cut-off.
        return this.field_22790 - 40 - 30 - 10; // Leave room for buttons
    }

    /**
     * Draws the menu 180 wide with 20 per item, and each item's highlight and text use 18 of those
     * 20. The clamped position matches isInContextMenu and handleContextMenuClick, so drawn rows
     * and clickable rows line up.
     */
    private void renderContextMenu(class_332 context, int mouseX, int mouseY) {
        if (contextMenuItems.isEmpty()) return;

        int menuWidth = 180;
        int menuHeight = contextMenuItems.size() * 20 + 4;
        // Pulls the menu left and up when it was opened near the right or bottom edge. Seven items
        // make it 144 tall, so with field_22790 at 480 its top is at most 331.
        int menuX = Math.min(contextMenuX, this.field_22789 - menuWidth - 5);
        int menuY = Math.min(contextMenuY, this.field_22790 - menuHeight - 5);

        // Menu background
        context.method_25294(menuX, menuY, menuX + menuWidth, menuY + menuHeight, COLOR_CONTEXT_MENU_BG);
        drawBorder(context, menuX, menuY, menuWidth, menuHeight, COLOR_BORDER);

        // Menu items
        for (int i = 0; i < contextMenuItems.size(); i++) {
            ContextMenuItem item = contextMenuItems.get(i);
            int itemY = menuY + 2 + i * 20;

            boolean hovered = mouseX >= menuX && mouseX < menuX + menuWidth &&
                              mouseY >= itemY && mouseY < itemY + 18;

            if (hovered) {
                context.method_25294(menuX + 2, itemY, menuX + menuWidth - 2, itemY + 18, COLOR_CONTEXT_MENU_HOVER);
            }

            // Separators are built disabled, so they draw gray and do nothing when clicked.
            int textColor = item.enabled ? COLOR_WHITE : COLOR_GRAY;
            context.method_51433(field_22793, item.label, menuX + 8, itemY + 5, textColor, false);

            if (item.hasSubmenu) {
                context.method_51433(field_22793, "►", menuX + menuWidth - 18, itemY + 5, textColor, false);
            }
        }
    }

    /**
     * Handles clicks the widgets did not take. An open context menu captures every click: inside
     * it runs the clicked item, outside it only closes the menu, and in both cases the click goes
     * no further. Otherwise it hit-tests the track list and then the sidebar with the drawing
     * geometry and returns true when something was handled.
     */
    private boolean handleCustomMouseClick(double mouseX, double mouseY, int button) {
        // Check context menu first
        if (showContextMenu) {
            if (isInContextMenu(mouseX, mouseY)) {
                handleContextMenuClick(mouseX, mouseY);
                return true;
            } else {
                showContextMenu = false;
                return true;
            }
        }

        // One timestamp serves both the track and the playlist double-click checks.
        long currentTime = class_156.method_658();

        // Check track list clicks
        int trackListX = PADDING;
        int trackListY = PADDING * 2 + SEARCH_BAR_HEIGHT + 30;
        int trackListWidth = this.field_22789 - SIDEBAR_WIDTH - PADDING * 3;
        int trackListHeight = this.field_22790 - trackListY - PADDING * 2 - BUTTON_HEIGHT;

        // Repeats renderTrackList's bounds; the two must change together or clicks land on the
        // wrong row.
        if (mouseX >= trackListX && mouseX < trackListX + trackListWidth &&
                mouseY >= trackListY && mouseY < trackListY + trackListHeight) {

            // Calculate clicked track index
            int clickedIndex = (int) ((mouseY - trackListY) / TRACK_ENTRY_HEIGHT) + scrollOffset;

            // Worked case: with the list at y 70, a click at y 130 gives (130 - 70) / 24 = 2 after
            // the int cast, and with scrollOffset 3 that is position 5. Clicks below the last
            // filtered row fail this check and fall through.
            if (clickedIndex >= 0 && clickedIndex < filteredTracks.size()) {
                int trackIndex = filteredTracks.get(clickedIndex);

                // Button 1 opens the menu for this track. Buttons other than 0 and 1 are not
                // handled here or in the sidebar and end with false.
                if (button == 1) {
                    // Right-click: show context menu
                    showTrackContextMenu((int) mouseX, (int) mouseY, trackIndex);
                    return true;
                } else if (button == 0) {
                    // Left-click: double-click to play
                    if (trackIndex == lastClickedTrack &&
                            currentTime - lastClickTime < DOUBLE_CLICK_THRESHOLD) {
                        // Double-click detected - play the track
                        manager.playTrack(trackIndex);
                        LOGGER.info("Double-clicked - Playing track {}: {}", trackIndex, manager.getTrackName(trackIndex));
                        // Reset to prevent triple-click
                        lastClickedTrack = -1;
                        // Clearing both after a double-click makes a third quick click start a new
                        // pair instead of playing again.
                        lastClickTime = 0;
                    } else {
                        // Single-click: just track for double-click detection
                        lastClickedTrack = trackIndex;
                        lastClickTime = currentTime;
                    }
                    return true;
                }
            }
        }

        // Check sidebar playlist clicks
        int sidebarX = this.field_22789 - SIDEBAR_WIDTH - PADDING;
        int playlistStartY = PADDING + 35;

        // Rows are matched by their position in getPlaylists, and the double-click check compares
        // those positions.
        List<Playlist> playlists = playlistManager.getPlaylists();
        for (int i = 0; i < playlists.size(); i++) {
            int entryY = playlistStartY + i * PLAYLIST_ENTRY_HEIGHT;
            // The same cut-off as renderSidebar, so only drawn playlists take clicks.
            if (entryY + PLAYLIST_ENTRY_HEIGHT > playlistEndY()) break;
            if (mouseX >= sidebarX && mouseX < sidebarX + SIDEBAR_WIDTH &&
                    mouseY >= entryY && mouseY < entryY + PLAYLIST_ENTRY_HEIGHT) {

                Playlist playlist = playlists.get(i);

                if (button == 0) {
                    // Left-click: double-click to edit, single click to select
                    if (i == lastClickedPlaylist &&
                            currentTime - lastPlaylistClickTime < DOUBLE_CLICK_THRESHOLD) {
                        // Double-click detected - open edit dialog
                        openRenamePlaylistDialog(playlist);
                        // Cleared as for tracks. The first click of the pair has already toggled
                        // the selection, so double-clicking an unselected playlist leaves it
                        // selected, while double-clicking the selected one leaves nothing
                        // selected, before the rename dialog opens.
                        lastClickedPlaylist = -1;
                        lastPlaylistClickTime = 0;
                    } else {
                        // Single click - select playlist
                        selectedPlaylist = (selectedPlaylist != null && selectedPlaylist.getId().equals(playlist.getId())) ? null : playlist;
                        // Clicking the selected playlist again clears the selection; either way
                        // the list and buttons are refreshed.
                        updateFilteredTracks();
                        updateButtons();
                        LOGGER.info("Selected playlist: {}", selectedPlaylist != null ? selectedPlaylist.getName() : "none");
                        lastClickedPlaylist = i;
                        lastPlaylistClickTime = currentTime;
                    }
                    return true;
                } else if (button == 1) {
                    // Right-click: play entire playlist
                    manager.playPlaylist(playlist);
                    // A right-click on a row plays the whole playlist and leaves the selection
                    // unchanged.
                    LOGGER.info("Playing playlist: {}", playlist.getName());
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fills contextMenuItems in a fixed order: Play Now, a separator, one toggle per playlist, a
     * separator, New Playlist, and for custom tracks a further separator and Open Custom Folder.
     * With three playlists and a non-custom track that makes 7 items. Each action closes the menu
     * itself, because handleContextMenuClick only runs the action.
     */
    private void showTrackContextMenu(int x, int y, int trackIndex) {
        contextMenuX = x;
        contextMenuY = y;
        contextMenuTrackIndex = trackIndex;
        contextMenuItems.clear();

        // Play Now option
        contextMenuItems.add(new ContextMenuItem("▶ Play Now", true, false, () -> {
            manager.playTrack(trackIndex);
            LOGGER.info("Playing track {}: {}", trackIndex, manager.getTrackName(trackIndex));
            showContextMenu = false;
        }));

        // Separator
        contextMenuItems.add(new ContextMenuItem("───────────────", false, false, null));

        // Playlist options
        List<Playlist> playlists = playlistManager.getPlaylists();
        if (!playlists.isEmpty()) {
            for (Playlist playlist : playlists) {
                // Membership is read when the menu is built, so each item either removes or adds,
                // and its label shows ✓ or + to match.
                boolean alreadyInPlaylist = playlist.containsTrack(trackIndex);
                String label = alreadyInPlaylist ?
                        "  ✓ " + playlist.getName() : "  + " + playlist.getName();

                contextMenuItems.add(new ContextMenuItem(label, true, false, () -> {
                    if (alreadyInPlaylist) {
                        playlist.removeTrack(trackIndex);
                        LOGGER.info("Removed track {} from playlist {}", trackIndex, playlist.getName());
                    } else {
                        playlist.addTrack(trackIndex);
                        LOGGER.info("Added track {} to playlist {}", trackIndex, playlist.getName());
                    }
                    // Saves after every toggle.
                    playlistManager.savePlaylists();
                    showContextMenu = false;
                }));
            }
        }

        // Separator
        contextMenuItems.add(new ContextMenuItem("───────────────", false, false, null));

        // Create new playlist
        contextMenuItems.add(new ContextMenuItem("  ✚ New Playlist...", true, false, () -> {
            // Closes the menu before switching to the name dialog.
            showContextMenu = false;
            openCreatePlaylistDialog();
        }));

        // Custom track options (if it's a custom track)
        TrackInfo track = manager.getTrackInfo(trackIndex);
        if (track != null && track.isCustomTrack()) {
            contextMenuItems.add(new ContextMenuItem("───────────────", false, false, null));
            contextMenuItems.add(new ContextMenuItem("  📁 Open Custom Folder", true, false, () -> {
                // If opening the folder fails, the error is only logged and the menu still closes.
                try {
                    Path customFolder = AssetManager.getInstance().getCustomTracksPath();
                    class_156.method_668().method_672(customFolder.toFile());
                    LOGGER.info("Opened custom tracks folder");
                } catch (Exception e) {
                    LOGGER.error("Failed to open custom folder", e);
                }
                showContextMenu = false;
            }));
        }

        // Opening is the last step; the menu closes in item actions, on a click outside it and on
        // Escape.
        showContextMenu = true;
    }

    /**
     * Uses the same clamped rectangle as renderContextMenu.
     */
    private boolean isInContextMenu(double mouseX, double mouseY) {
        int menuWidth = 180;
        int menuHeight = contextMenuItems.size() * 20 + 4;
        int menuX = Math.min(contextMenuX, this.field_22789 - menuWidth - 5);
        int menuY = Math.min(contextMenuY, this.field_22790 - menuHeight - 5);

        return mouseX >= menuX && mouseX < menuX + menuWidth &&
                mouseY >= menuY && mouseY < menuY + menuHeight;
    }

    private void handleContextMenuClick(double mouseX, double mouseY) {
        int menuWidth = 180;
        int menuX = Math.min(contextMenuX, this.field_22789 - menuWidth - 5);
        // Written differently from isInContextMenu but equal: items * 20 + 4 + 5 is items * 20 +
        // 9, so the row positions match the drawn menu.
        int menuY = Math.min(contextMenuY, this.field_22790 - contextMenuItems.size() * 20 - 9);

        for (int i = 0; i < contextMenuItems.size(); i++) {
            int itemY = menuY + 2 + i * 20;
            // Only the vertical position is tested, because isInContextMenu has already checked
            // the horizontal bounds. The 2 gap after each 18-tall row and the 2 top margin run
            // nothing, yet the click still counts as handled and the menu stays open.
            if (mouseY >= itemY && mouseY < itemY + 18) {
                ContextMenuItem item = contextMenuItems.get(i);
                if (item.enabled && item.action != null) {
                    item.action.run();
                }
                break;
            }
        }
    }

    /**
     * Moves the track list one row per scroll event, whatever the amount and wherever the pointer
     * is, including over the sidebar, and always reports the event as handled. A positive vertical
     * amount moves toward index 0 and a negative one moves down, capped at maxScroll.
     */
    private boolean handleCustomMouseScroll(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (verticalAmount > 0) {
            scrollOffset = Math.max(0, scrollOffset - 1);
        } else if (verticalAmount < 0) {
            scrollOffset = Math.min(maxScroll, scrollOffset + 1);
        }
        return true;
    }

    /**
     * Escape works in two steps: it first closes an open context menu, then leaves playlist view.
     * Only when neither applies does it return false, letting the key reach super.method_25404.
     * Ctrl+F is detected by testing the control bit in modifiers and calls method_25365(true) on
     * the search field.
     */
    private boolean handleCustomKeyPress(int keyCode, int scanCode, int modifiers) {
        // Escape to close context menu or go back
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (showContextMenu) {
                showContextMenu = false;
                return true;
            } else if (selectedPlaylist != null) {
                selectedPlaylist = null;
                updateFilteredTracks();
                updateButtons();
                return true;
            }
        }

        // Ctrl+F to focus search
        if (keyCode == GLFW.GLFW_KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            searchField.method_25365(true);
            return true;
        }

        return false;
    }

    /**
     * Returns to parent, the same action as the Back button.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    // Let vanilla widgets handle mouse events first, then fall back to custom handling

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Let vanilla widgets handle first (for buttons and text field)
        if (super.method_25402(click, doubled)) {
            return true;
        }
        // Extract mouse coordinates and button from Click object
        double mouseX = click.comp_4798();
        // Reached only when no widget took the click; the coordinates and button number are read
        // from click and passed to handleCustomMouseClick.
        double mouseY = click.comp_4799();
        int button = click.method_74245();
        // Handle our custom track/playlist/context menu clicks
        return handleCustomMouseClick(mouseX, mouseY, button);
    }

    /**
     * Unlike mouse clicks, keys reach the custom handler first, so Escape and Ctrl+F are acted on
     * before super.method_25404 sees them.
     */
    @Override
    public boolean method_25404(class_11908 input) {
        return handleCustomKeyPress(input.comp_4795(), input.comp_4796(), input.comp_4797()) || super.method_25404(input);
    }

    /**
     * Widgets get the scroll first. Since handleCustomMouseScroll always returns true, this
     * returns true for every scroll that reaches it.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Let vanilla widgets handle first
        if (super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
            return true;
        }
        // Handle our custom scrolling
        return handleCustomMouseScroll(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Drops the fraction and prints minutes and zero-padded seconds, so 125.7 becomes 125, printed
     * as 2:05. Minutes are not split into hours, so 3725 prints as 62:05.
     */
    static String formatDuration(float seconds) {
        int totalSeconds = (int) seconds;
        int minutes = totalSeconds / 60;
        int remainingSeconds = totalSeconds % 60;
        return String.format("%d:%02d", minutes, remainingSeconds);
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it binary-searches for the longest prefix
     * whose width fits in maxWidth minus the ellipsis width and appends '...'. The search assumes
     * a prefix never gets narrower as characters are added. If not even the ellipsis fits, best
     * stays 0 and only '...' is returned.
     */
    private String truncateText(String text, int maxWidth) {
        if (field_22793.method_1727(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = field_22793.method_1727(ellipsis);
        int availableWidth = maxWidth - ellipsisWidth;

        int left = 0;
        int right = text.length();
        int best = 0;

        // left and right bound the prefix length, from 0 up to the full length, and best keeps the
        // longest length found to fit.
        while (left <= right) {
            int mid = (left + right) / 2;
            String substring = text.substring(0, mid);
            if (field_22793.method_1727(substring) <= availableWidth) {
                best = mid;
                left = mid + 1;
            } else {
                right = mid - 1;
            }
        }

        return text.substring(0, best) + ellipsis;
    }

    /**
     * Draws a frame one unit thick inside the rectangle as four fills: top, bottom, left and right
     * edges.
     */
    static void drawBorder(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * One menu row. A row runs its action on click only if it is enabled and the action is
     * non-null; separators are built disabled with a null action.
     */
    @Environment(EnvType.CLIENT)
    private static class ContextMenuItem {
        String label;
        boolean enabled;
        boolean hasSubmenu;
        Runnable action;

        ContextMenuItem(String label, boolean enabled, boolean hasSubmenu, Runnable action) {
            this.label = label;
            this.enabled = enabled;
            this.hasSubmenu = hasSubmenu;
            this.action = action;
        }
    }
}
