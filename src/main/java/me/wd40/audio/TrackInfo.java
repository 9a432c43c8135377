/*
 * Immutable record of one track's path, display fields, origin and length, built either for
 * manifest entries or for files found by the custom scanner. The shorter constructors delegate to
 * the full one, filling in source MANIFEST, no album and a duration of 0 as needed.
 */
package me.wd40.audio;

/**
 * Metadata for a single soundtrack track, from the manifest or a custom file.
 */
public class TrackInfo {
	private final String path;
	private final String name;
	private final String composer;
	private final String category;
	private final String subcategory;
	private final TrackSource source;
	private final String album; // For organizing custom tracks (can be null)
	private final float durationSeconds; // 0 if not known

	public enum TrackSource {
		MANIFEST,
		CUSTOM
	}

	// Constructor for manifest tracks
	public TrackInfo(String path, String name, String composer, String category, String subcategory) {
		this(path, name, composer, category, subcategory, TrackSource.MANIFEST, null, 0f);
	}

	// Constructor for custom tracks
	public TrackInfo(String path, String name, String composer, String category, String subcategory, 
	                 TrackSource source, String album) {
		// The source is taken from the caller here, so it is not forced to CUSTOM, and the
		// duration is left at 0.
		this(path, name, composer, category, subcategory, source, album, 0f);
	}

	// Full constructor
	public TrackInfo(String path, String name, String composer, String category, String subcategory, 
	                 TrackSource source, String album, float durationSeconds) {
		this.path = path;
		this.name = name;
		this.composer = composer;
		this.category = category;
		this.subcategory = subcategory;
		// A null source is stored as MANIFEST, so getSource never returns null and isCustomTrack
		// is then false.
		this.source = source != null ? source : TrackSource.MANIFEST;
		this.album = album;
		this.durationSeconds = durationSeconds;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getComposer() {
		return composer;
	}

	public String getCategory() {
		return category;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public TrackSource getSource() {
		return source;
	}

	public String getAlbum() {
		return album;
	}

	public float getDurationSeconds() {
		return durationSeconds;
	}

	public boolean isCustomTrack() {
		return source == TrackSource.CUSTOM;
	}

	@Override
	public String toString() {
		// Null fields print as "null", e.g. "Theme - null (Custom/Custom)".
		return String.format("%s - %s (%s/%s)", name, composer, category, subcategory);
	}
}
