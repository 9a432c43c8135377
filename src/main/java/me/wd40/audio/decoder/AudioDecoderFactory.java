package me.wd40.audio.decoder;

import java.io.IOException;
import java.util.Set;

import me.wd40.audio.OggPlayer;

/** SKELETON: to be completed. */
public class AudioDecoderFactory {
    public static Set<String> getSupportedExtensions() {
        return Set.of("ogg", "wav", "mp3", "flac");
    }

    /** Decodes a file's bytes, chosen by its name's extension, to 16-bit interleaved PCM in a native buffer. */
    public static OggPlayer.DecodedAudio decode(OggPlayer.PreparedAudio audio) throws IOException {
        return OggPlayer.decodeOggVorbis(audio.fileBytes, audio.fileName);
    }
}
