package me.wd40.audio.decoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ShortBuffer;
import java.util.Locale;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;
import me.wd40.audio.OggPlayer;

import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;
import org.lwjgl.system.MemoryUtil;

/**
 * Decodes the custom track formats to 16-bit interleaved PCM: OGG with STBVorbis, WAV with javax.sound.sampled,
 * MP3 with JLayer and FLAC with jFLAC. The decoders are called directly, not through javax.sound's service
 * loading, which the game's class loader does not serve.
 */
public class AudioDecoderFactory {
    private static final Set<String> SUPPORTED_EXTENSIONS = Set.of("ogg", "wav", "mp3", "flac");

    /** Lowercase extensions, without the dot, of the formats that decode handles. */
    public static Set<String> getSupportedExtensions() {
        return SUPPORTED_EXTENSIONS;
    }

    /**
     * Decodes a file's bytes, chosen by its name's extension, to 16-bit interleaved PCM in a native buffer that
     * the caller frees with MemoryUtil.memFree.
     * @throws IOException if the format is not supported or the bytes can't be decoded
     */
    public static OggPlayer.DecodedAudio decode(OggPlayer.PreparedAudio audio) throws IOException {
        String name = audio.fileName.toLowerCase(Locale.ROOT);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        if (extension.equals("ogg")) {
            return OggPlayer.decodeOggVorbis(audio.fileBytes, audio.fileName);
        }
        if (!SUPPORTED_EXTENSIONS.contains(extension)) {
            throw new IOException("Unsupported audio format: " + audio.fileName);
        }

        Pcm pcm = new Pcm();
        try {
            InputStream in = new ByteArrayInputStream(audio.fileBytes);
            switch (extension) {
                case "wav" -> decodeWav(in, pcm);
                case "mp3" -> decodeMp3(in, pcm);
                default -> decodeFlac(in, pcm);
            }
            if (pcm.buffer.position() == 0 || pcm.channels <= 0 || pcm.sampleRate <= 0) {
                throw new IOException("No audio found");
            }
            pcm.buffer.flip();
            return new OggPlayer.DecodedAudio(pcm.buffer, pcm.channels, pcm.sampleRate, audio.fileName);
        } catch (Exception e) {
            MemoryUtil.memFree(pcm.buffer);
            throw new IOException("Error decoding " + audio.fileName + ": " + e.getMessage(), e);
        }
    }

    private static void decodeWav(InputStream in, Pcm pcm) throws Exception {
        try (AudioInputStream source = AudioSystem.getAudioInputStream(in)) {
            AudioFormat format = source.getFormat();
            pcm.channels = format.getChannels();
            pcm.sampleRate = (int) format.getSampleRate();
            AudioFormat target = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16,
                    pcm.channels, pcm.channels * 2, format.getSampleRate(), false);
            try (AudioInputStream converted = AudioSystem.getAudioInputStream(target, source)) {
                byte[] data = converted.readAllBytes();
                pcm.putLittleEndian(data, data.length, 16);
            }
        }
    }

    private static void decodeMp3(InputStream in, Pcm pcm) throws Exception {
        Bitstream bitstream = new Bitstream(in);
        Decoder decoder = new Decoder();
        try {
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                pcm.channels = frame.getChannelCount();
                pcm.sampleRate = frame.getSampleFrequency();
                pcm.room(frame.getBufferLength()).put(frame.getBuffer(), 0, frame.getBufferLength());
                bitstream.closeFrame();
            }
        } finally {
            bitstream.close();
        }
    }

    private static void decodeFlac(InputStream in, Pcm pcm) throws Exception {
        FLACDecoder decoder = new FLACDecoder(in);
        StreamInfo info = (StreamInfo) decoder.readMetadata()[0];
        int bits = info.getBitsPerSample();
        if (bits != 8 && bits != 16 && bits != 24) {
            throw new IOException("Unsupported FLAC bit depth: " + bits);
        }
        pcm.channels = info.getChannels();
        pcm.sampleRate = info.getSampleRate();
        ByteData data = null;
        Frame frame;
        while ((frame = decoder.readNextFrame()) != null) {
            data = decoder.decodeFrame(frame, data);
            pcm.putLittleEndian(data.getData(), data.getLen(), bits);
        }
    }

    /** The native sample buffer the decoders append to, doubled as it fills, with the stream's format. */
    private static final class Pcm {
        ShortBuffer buffer = MemoryUtil.memAllocShort(1 << 12);
        int channels;
        int sampleRate;

        ShortBuffer room(int samples) {
            if (buffer.remaining() < samples) {
                buffer = MemoryUtil.memRealloc(buffer, Math.max(buffer.capacity() * 2, buffer.position() + samples));
            }
            return buffer;
        }

        /** Appends little-endian samples of 8 (unsigned), 16 or 24 bits as 16-bit samples, keeping the top bits. */
        void putLittleEndian(byte[] data, int length, int bits) {
            int bytes = bits / 8;
            room(length / bytes);
            for (int i = 0; i + bytes <= length; i += bytes) {
                buffer.put(bytes == 1
                        ? (short) (((data[i] & 0xff) - 128) << 8)
                        : (short) ((data[i + bytes - 1] << 8) | (data[i + bytes - 2] & 0xff)));
            }
        }
    }
}
