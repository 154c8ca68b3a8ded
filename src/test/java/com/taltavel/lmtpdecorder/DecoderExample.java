package com.taltavel.lmtpdecorder;

import com.taltavel.lmtpdecorder.data.FhrData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README example (not a test: surefire does not match the name): feeds the frame file named
 * by -Dframes.file to LMTPDecoder, prints what the listener receives and records the audio to
 * target/example/.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderExample {

    @Test
    public void run() throws Exception {
        // Run with -Dframes.file; without it getProperty returns null and new File(null) throws
        // NullPointerException.
        byte[] input = Files.readAllBytes(new File(System.getProperty("frames.file")).toPath());
        File dir = new File(System.getProperty("example.dir", "target/example"));
        dir.mkdirs();
        File wav = new File(dir, "example.wav");
        wav.delete(); // the recorder appends to an existing file

        LMTPDecoder decoder = new LMTPDecoder();
        decoder.prepare();
        decoder.setListener(new LMTPDecoderListener() {
            @Override
            public void onFhrData(FhrData d) {
                System.out.println("[example] heart-rate frame: byte3=" + d.frameByte3 + " byte4=" + d.frameByte4
                        + " byte5=" + d.frameByte5 + " byte6=" + d.frameByte6 + " byte7 bits0-1=" + d.frameByte7Bits01
                        + " bit2=" + d.frameByte7Bit2 + " byte8 bits0-2=" + d.frameByte8Bits012 + " bits4-7="
                        + d.frameByte8Bit4 + d.frameByte8Bit5 + d.frameByte8Bit6 + d.frameByte8Bit7
                        + " setting/ack/custom=" + d.settingFlag + d.ackFlag + d.customFlag);
            }

            @Override
            public void onCommandBytes(byte[] data) {
            }
        });
        decoder.start();
        decoder.startRecording(dir, "example");
        decoder.writeBytes(input);
        // until the recording has started and not grown for 1.5 s
        long length = 0;
        int still = 0;
        // Polls every 500 ms for at most 40 rounds (20 s). It stops once the file is past its
        // 44-byte WAV header and unchanged for 3 polls in a row (1.5 s).
        for (int i = 0; i < 40 && (wav.length() <= 44 || still < 3); i++) {
            still = wav.length() == length ? still + 1 : 0;
            length = wav.length();
            Thread.sleep(500);
        }
        decoder.stopRecording();
        decoder.release();
        for (String name : new String[] {"example.wav", "example.mp3"}) {
            File file = new File(dir, name);
            // Written after release, so the sizes printed are final.
            System.out.println("[example] wrote " + file.getPath() + " (" + file.length() + " bytes)");
        }
    }
}
