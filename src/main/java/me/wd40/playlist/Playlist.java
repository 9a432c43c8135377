package me.wd40.playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Represents a playlist containing track indices.
 */
public class Playlist {

    /** Unique identifier for this playlist */
    private final String id;

    /** Name of the playlist */
    private String name;

    /** List of track indices (positions in the main tracks list) */
    private final List<Integer> trackIndices;

    /**
     * Creates a new playlist with the given name.
     *
     * @param name The name of the playlist
     */
    public Playlist(String name) {
        // PlaylistManager finds playlists by this id using equals.
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.trackIndices = new ArrayList<>();
    }

    /**
     * Creates a playlist with a specific ID and name (for deserialization).
     *
     * @param id The playlist ID
     * @param name The playlist name
     * @param trackIndices The initial list of track indices
     */
    public Playlist(String id, String name, List<Integer> trackIndices) {
        this.id = id;
        this.name = name;
        // The list is copied, so later changes by the caller do not reach this playlist. A null
        // list throws NullPointerException here.
        this.trackIndices = new ArrayList<>(trackIndices);
    }

    /**
     * Gets the playlist ID.
     *
     * @return The unique ID
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the playlist name.
     *
     * @return The playlist name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the playlist name.
     *
     * @param name New name for the playlist
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the list of track indices in this playlist.
     *
     * @return List of track indices
     */
    public List<Integer> getTrackIndices() {
        // Returns a copy, so changing it does not alter the playlist. Use addTrack and removeTrack
        // instead.
        return new ArrayList<>(trackIndices);
    }

    /**
     * Adds a track to the playlist.
     *
     * @param trackIndex The index of the track to add
     */
    public void addTrack(int trackIndex) {
        // Indices stay unique, so adding a duplicate does nothing. The contains check is linear in
        // the playlist size.
        if (!trackIndices.contains(trackIndex)) {
            trackIndices.add(trackIndex);
        }
    }

    /**
     * Removes a track from the playlist.
     *
     * @param trackIndex The index of the track to remove
     */
    public void removeTrack(int trackIndex) {
        // Boxing selects remove(Object), which deletes by value. With [5, 2], removeTrack(2)
        // removes the 2, not the element at position 2.
        trackIndices.remove(Integer.valueOf(trackIndex));
    }

    /**
     * Checks if a track is in this playlist.
     *
     * @param trackIndex The index of the track to check
     * @return True if the track is in this playlist
     */
    public boolean containsTrack(int trackIndex) {
        return trackIndices.contains(trackIndex);
    }

    /**
     * Gets the number of tracks in this playlist.
     *
     * @return The track count
     */
    public int getTrackCount() {
        return trackIndices.size();
    }
}
