package me.wd40.audio;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OGG Vorbis player backed by a single OpenAL source and buffer.
 */
public class OggPlayer {
	private static final Logger LOGGER = LoggerFactory.getLogger("SoundtrackPlayer/OggPlayer");

	/**
	 * -1 marks "no OpenAL object" for both ids. Every release path resets to -1 so a later load or
	 * cleanup won't delete twice.
	 */
	private int bufferId = -1;
	private int sourceId = -1;
	private float duration = 0f;
	private int sampleRate = 0;
	private int channels = 1;
	private boolean loaded = false;
	private PlaybackState state = PlaybackState.STOPPED;
	/**
	 * Playback position is tracked by wall clock, not read from OpenAL. 0 means not started, and
	 * getPosition treats it that way.
	 */
	private long playStartTime = 0; // Timestamp when playback started (in milliseconds)
	private float pausedPosition = 0f; // Position when paused (in seconds)

	public enum PlaybackState {
		STOPPED, PLAYING, PAUSED
	}

	/**
	 * Structure to hold raw audio file bytes prepared for decoding.
	 */
	public static class PreparedAudio {
		public final byte[] fileBytes;
		public final String fileName;

		public PreparedAudio(byte[] fileBytes, String fileName) {
			this.fileBytes = fileBytes;
			this.fileName = fileName;
		}

		public void cleanup() {
			// No cleanup needed for pre-extracted bytes
		}
	}

	/**
	 * Loads and decodes an OGG Vorbis file.
	 * @throws IOException if the file cannot be loaded or decoded
	 */
	public void load(File oggFile) throws IOException {
		// Stop any current playback before loading new file
		if (loaded && sourceId != -1) {
			// The buffer is detached from the source before deletion, because OpenAL refuses to
			// delete a buffer still attached to a source.
			AL10.alSourceStop(sourceId);
			AL10.alSourcei(sourceId, AL10.AL_BUFFER, 0);
		}

		// Ensure old buffer is deleted before creating new one
		if (bufferId != -1) {
			AL10.alDeleteBuffers(bufferId);
			bufferId = -1;
		}

		try {
			// Read entire file into memory
			byte[] fileData = Files.readAllBytes(oggFile.toPath());
			
			// Decode OGG data - returns DecodedAudio without loading into OpenAL
			DecodedAudio decoded = decodeOggVorbis(fileData, oggFile.getName());

			channels = decoded.channels;
			sampleRate = decoded.sampleRate;

			// Calculate duration
			int totalSamples = decoded.pcmData.remaining() / decoded.channels;
			// remaining() counts interleaved shorts, so dividing by channels gives frames. For
			// example, 88,200 shorts in stereo at 44,100 Hz is 1.0 s.
			this.duration = (float) totalSamples / sampleRate;

			// Create OpenAL buffer
			bufferId = AL10.alGenBuffers();
			// Any channel count other than 1 is sent as 16-bit stereo.
			int format = (channels == 1) ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
			AL10.alBufferData(bufferId, format, decoded.pcmData, sampleRate);
			// OpenAL copied the samples, so the native PCM buffer can be released
			MemoryUtil.memFree(decoded.pcmData);

			// Create source (reuse if already exists)
			if (sourceId == -1) {
				// The source is created once and reused across loads. Gain set later by setVolume
				// therefore carries over to the next track.
				sourceId = AL10.alGenSources();
				AL10.alSourcef(sourceId, AL10.AL_GAIN, 1.0f);
				AL10.alSourcef(sourceId, AL10.AL_PITCH, 1.0f);
				AL10.alSource3f(sourceId, AL10.AL_POSITION, 0, 0, 0);
				AL10.alSource3f(sourceId, AL10.AL_VELOCITY, 0, 0, 0);
				// Looping stays off so the source reaches AL_STOPPED at track end, which getState
				// and isPlaying detect.
				AL10.alSourcei(sourceId, AL10.AL_LOOPING, AL10.AL_FALSE);
				// A relative source at the origin plays without positional attenuation.
				AL10.alSourcei(sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
			}

			// Attach buffer to source
			AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);

			loaded = true;
			this.state = PlaybackState.STOPPED;

			LOGGER.info("Track loaded - Duration: {}s, {}Hz, {} channels", 
				String.format("%.1f", duration), sampleRate, channels);

		} catch (Exception e) {
			// Clean up on error
			if (bufferId != -1) {
				AL10.alDeleteBuffers(bufferId);
				bufferId = -1;
			}
			loaded = false;
			throw new IOException("Error loading OGG file: " + e.getMessage(), e);
		}
	}

	/**
	 * Loads audio from already decoded PCM data.
	 */
	public void loadFromDecoded(DecodedAudio decoded) {
		// Stop any current playback
		if (loaded && sourceId != -1) {
			AL10.alSourceStop(sourceId);
			AL10.alSourcei(sourceId, AL10.AL_BUFFER, 0);
		}

		// Delete old buffer
		if (bufferId != -1) {
			AL10.alDeleteBuffers(bufferId);
			bufferId = -1;
		}

		channels = decoded.channels;
		sampleRate = decoded.sampleRate;

		// Calculate duration
		int totalSamples = decoded.pcmData.remaining() / decoded.channels;
		this.duration = (float) totalSamples / sampleRate;

		// Create OpenAL buffer
		bufferId = AL10.alGenBuffers();
		int format = (channels == 1) ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
		// The caller keeps ownership of decoded.pcmData. This method does not free it.
		AL10.alBufferData(bufferId, format, decoded.pcmData, sampleRate);

		// Create source (reuse if already exists)
		if (sourceId == -1) {
			sourceId = AL10.alGenSources();
			AL10.alSourcef(sourceId, AL10.AL_GAIN, 1.0f);
			AL10.alSourcef(sourceId, AL10.AL_PITCH, 1.0f);
			AL10.alSource3f(sourceId, AL10.AL_POSITION, 0, 0, 0);
			AL10.alSource3f(sourceId, AL10.AL_VELOCITY, 0, 0, 0);
			AL10.alSourcei(sourceId, AL10.AL_LOOPING, AL10.AL_FALSE);
			AL10.alSourcei(sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
		}

		// Attach buffer to source
		AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);

		loaded = true;
		this.state = PlaybackState.STOPPED;

		LOGGER.info("Track loaded from preloaded data - Duration: {}s, {}Hz, {} channels ({})", 
			String.format("%.1f", duration), sampleRate, channels, decoded.fileName);
	}

	/**
	 * Data class for decoded audio.
	 */
	public static class DecodedAudio {
		public final ShortBuffer pcmData;
		public final int channels;
		public final int sampleRate;
		public final String fileName;

		public DecodedAudio(ShortBuffer pcmData, int channels, int sampleRate, String fileName) {
			this.pcmData = pcmData;
			this.channels = channels;
			this.sampleRate = sampleRate;
			this.fileName = fileName;
		}
	}

	/**
	 * Decodes OGG Vorbis audio from byte array using STBVorbis.
	 */
	public static DecodedAudio decodeOggVorbis(byte[] oggData, String fileName) throws IOException {
		ByteBuffer oggBuffer = null;
		ShortBuffer pcmBuffer = null;
		long decoder = 0;

		try {
			// Allocate buffer for OGG data
			oggBuffer = MemoryUtil.memAlloc(oggData.length);
			oggBuffer.put(oggData);
			oggBuffer.flip();

			// Open OGG stream
			try (MemoryStack stack = MemoryStack.stackPush()) {
				IntBuffer error = stack.mallocInt(1);
				// The decoder reads from oggBuffer, so the buffer must stay allocated until the
				// decoder is closed. The finally block closes first, then frees.
				decoder = STBVorbis.stb_vorbis_open_memory(oggBuffer, error, null);

				if (decoder == 0L) {
					throw new IOException("Failed to open OGG file: " + fileName + " (error: " + error.get(0) + ")");
				}

				// Get audio info
				STBVorbisInfo info = STBVorbisInfo.malloc(stack);
				STBVorbis.stb_vorbis_get_info(decoder, info);

				int channels = info.channels();
				int sampleRate = info.sample_rate();

				// Decode entire file
				int totalSamples = STBVorbis.stb_vorbis_stream_length_in_samples(decoder);
				
				if (totalSamples <= 0) {
					throw new IOException("Invalid OGG file: " + fileName);
				}

				// Sized in shorts for all channels. For example, 441,000 frames of stereo needs
				// 882,000 shorts.
				int pcmSize = totalSamples * channels;
				pcmBuffer = MemoryUtil.memAllocShort(pcmSize);

				int samplesDecoded = STBVorbis.stb_vorbis_get_samples_short_interleaved(decoder, channels, pcmBuffer);
				
				if (samplesDecoded <= 0) {
					throw new IOException("Failed to decode OGG file: " + fileName);
				}

				// The decode call returns frames per channel, so the limit is multiplied back to
				// interleaved shorts.
				pcmBuffer.limit(samplesDecoded * channels);

				// Return decoded data (don't load into OpenAL yet)
				return new DecodedAudio(pcmBuffer, channels, sampleRate, fileName);

			}

		} catch (Exception e) {
			// Clean up on error
			if (pcmBuffer != null) {
				MemoryUtil.memFree(pcmBuffer);
			}
			throw new IOException("Error decoding OGG file: " + fileName, e);
		} finally {
			if (decoder != 0L) {
				STBVorbis.stb_vorbis_close(decoder);
			}
			if (oggBuffer != null) {
				MemoryUtil.memFree(oggBuffer);
			}
		}
	}

	public void play() {
		synchronized (this) {
			if (!loaded || sourceId == -1) {
				return;
			}

			// Start playback from beginning; without the rewind a paused source would resume
			AL10.alSourceRewind(sourceId);
			AL10.alSourcePlay(sourceId);
			state = PlaybackState.PLAYING;
			playStartTime = System.currentTimeMillis();
			pausedPosition = 0f;
		}
	}

	public void pause() {
		synchronized (this) {
			if (!loaded || sourceId == -1) {
				return;
			}

			// Save current position before pausing
			pausedPosition = getPosition();

			// Actually pause the OpenAL source (keeps playback position)
			AL10.alSourcePause(sourceId);
			state = PlaybackState.PAUSED;
		}
	}

	public void resume() {
		synchronized (this) {
			if (state != PlaybackState.PAUSED || !loaded || sourceId == -1) {
				return;
			}

			// Resume from paused position
			AL10.alSourcePlay(sourceId);
			state = PlaybackState.PLAYING;
			// Adjust start time to account for pause
			playStartTime = System.currentTimeMillis() - (long)(pausedPosition * 1000);
		}
	}

	public void stop() {
		synchronized (this) {
			if (!loaded || sourceId == -1) {
				return;
			}

			AL10.alSourceStop(sourceId);
			// Rewind source to beginning
			AL10.alSourceRewind(sourceId);
			state = PlaybackState.STOPPED;
			playStartTime = 0;
			pausedPosition = 0f;
		}
	}

	/**
	 * Sets the volume of the player (synchronized to prevent race conditions).
	 * @param volume Volume level from 0.0 (silent) to 1.0 (full volume)
	 */
	public void setVolume(float volume) {
		synchronized (this) {
			if (!loaded || sourceId == -1) {
				return;
			}

			// Clamp volume between 0.0 and 1.0
			volume = Math.max(0f, Math.min(1f, volume));
			AL10.alSourcef(sourceId, AL10.AL_GAIN, volume);
		}
	}

	public float getPosition() {
		if (!loaded || sourceId == -1) {
			return 0f;
		}

		if (state == PlaybackState.PAUSED) {
			// Return the saved pause position
			return pausedPosition;
		} else if (state == PlaybackState.PLAYING && playStartTime > 0) {
			// Calculate current position based on elapsed time
			float elapsed = (System.currentTimeMillis() - playStartTime) / 1000f;
			return Math.min(elapsed, duration); // Cap at total duration
		}

		return 0f;
	}

	/**
	 * Seeks to a specific position in the audio file.
	 */
	public void setPosition(float seconds) {
		synchronized (this) {
			if (!loaded || sourceId == -1) {
				LOGGER.warn("Cannot set position: player not loaded");
				return;
			}

			seconds = Math.max(0, Math.min(seconds, duration)); // Clamp to valid range

			// Seek to the requested position
			AL10.alSourcef(sourceId, AL11.AL_SEC_OFFSET, seconds);
			
			// Update tracking time based on current state
			if (state == PlaybackState.PLAYING) {
				// Adjust start time to reflect new position
				playStartTime = System.currentTimeMillis() - (long)(seconds * 1000);
			} else if (state == PlaybackState.PAUSED) {
				// Update paused position
				pausedPosition = seconds;
			}

			LOGGER.debug("Set playback position to {}s", String.format("%.1f", seconds));
		}
	}

	public float getDuration() {
		return duration;
	}

	public boolean isPlaying() {
		// Check if we explicitly set the state to paused
		if (state == PlaybackState.PAUSED) {
			return false;
		}
		
		if (!loaded || sourceId == -1) {
			return false;
		}

		// Reading the source state also demotes PLAYING to STOPPED once OpenAL has reached the
		// end, so this getter changes state.
		int sourceState = AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE);
		boolean playing = sourceState == AL10.AL_PLAYING;
		
		// Sync our state with OpenAL state
		if (!playing && state == PlaybackState.PLAYING) {
			state = PlaybackState.STOPPED;
		}
		
		return playing && state == PlaybackState.PLAYING;
	}

	public boolean isPaused() {
		return state == PlaybackState.PAUSED;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public PlaybackState getState() {
		// If we explicitly set the state to paused, return it
		if (state == PlaybackState.PAUSED) {
			return state;
		}
		
		// Otherwise check if the track has finished playing
		if (loaded && sourceId != -1) {
			int sourceState = AL10.alGetSourcei(sourceId, AL10.AL_SOURCE_STATE);
			// If OpenAL says it's stopped but we think it's playing, sync our state
			if (sourceState == AL10.AL_STOPPED && state == PlaybackState.PLAYING) {
				state = PlaybackState.STOPPED;
			}
		}
		
		return state;
	}

	public void cleanup() {
		// Clean up source
		if (sourceId != -1) {
			AL10.alDeleteSources(sourceId);
			sourceId = -1;
		}

		// Clean up buffer
		if (bufferId != -1) {
			AL10.alDeleteBuffers(bufferId);
			bufferId = -1;
		}

		loaded = false;
		state = PlaybackState.STOPPED;
		duration = 0f;
		sampleRate = 0;
		// This restores the field default, so a cleaned-up player matches a newly constructed one.
		channels = 1;
		playStartTime = 0;
		pausedPosition = 0f;
	}
}
