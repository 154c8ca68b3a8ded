/*
 * Stand-in for the LAME JNI wrapper com.example.lame.lame.JNIMp3eNCODE, which no registry serves:
 * the members FileRecord16 calls, encoding its 16-bit mono 4000 Hz PCM to an MP3 file with
 * de.sciss:jump3r (a pure-Java LAME port).
 */
package com.example.lame.lame;

import de.sciss.jump3r.lowlevel.LameEncoder;
import de.sciss.jump3r.mp3.Version;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class JNIMp3eNCODE {
    private static final AudioFormat PCM_FORMAT = new AudioFormat(4000f, 16, 1, true, false);
    private static JNIMp3eNCODE instance;

    private LameEncoder encoder;
    private OutputStream output;
    private byte[] mp3Buffer;

    public static synchronized JNIMp3eNCODE getInstance() {
        if (instance == null) {
            instance = new JNIMp3eNCODE();
        }
        return instance;
    }

    public String getVersion() {
        return new Version().getLameVersion();
    }

    /** Opens the mp3 file; a running encoding is finished first. */
    public synchronized void startEncoding(String mp3Path) {
        stopEncoding();
        try {
            output = new FileOutputStream(mp3Path);
            encoder = new LameEncoder(PCM_FORMAT, LameEncoder.BITRATE_AUTO,
                    LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
            mp3Buffer = new byte[encoder.getMP3BufferSize()];
        } catch (IOException e) {
            e.printStackTrace();
            output = null;
        }
    }

    /** Encodes the first length samples; ignored while no encoding runs. */
    public synchronized void encode(short[] samples, int length) {
        if (encoder == null || output == null) {
            return;
        }
        byte[] pcm = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        int chunk = encoder.getPCMBufferSize();
        try {
            for (int offset = 0; offset < pcm.length; offset += chunk) {
                int n = encoder.encodeBuffer(pcm, offset, Math.min(chunk, pcm.length - offset), mp3Buffer);
                output.write(mp3Buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Flushes the encoder and closes the file; does nothing when no encoding runs. */
    public synchronized void stopEncoding() {
        if (encoder == null) {
            return;
        }
        try {
            if (output != null) {
                output.write(mp3Buffer, 0, encoder.encodeFinish(mp3Buffer));
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        encoder.close();
        encoder = null;
        output = null;
    }
}
