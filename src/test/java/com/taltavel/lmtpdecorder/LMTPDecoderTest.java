/*
 * Tests LMTPDecoder and its two buffers. startDecoder prepares the decoder, registers a listener
 * that puts every heart-rate frame and command into blocking queues, and starts it. Tests then
 * write bytes and wait on those queues with timeouts. Every test that expects frames writes 120
 * zero bytes after them before polling. tearDown releases the decoder after each test. The buffer
 * tests use FhrByteDataBuffer and FhrDataBuffer directly, with no decoder.
 */
package com.taltavel.lmtpdecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.taltavel.lmtpdecorder.data.BluetoothData;
import com.taltavel.lmtpdecorder.data.FhrByteDataBuffer;
import com.taltavel.lmtpdecorder.data.FhrData;
import com.taltavel.lmtpdecorder.data.FhrDataBuffer;
import com.taltavel.lmtpdecorder.record.FileRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LMTPDecoderTest {
    /**
     * Filled by the listener and read with poll or take, which wait until a frame or command
     * arrives.
     */
    private final BlockingQueue<FhrData> frames = new LinkedBlockingQueue<>();
    private final BlockingQueue<byte[]> commands = new LinkedBlockingQueue<>();
    private final LMTPDecoder decoder = new LMTPDecoder();

    /** A 10-byte heart-rate frame: 55 AA 03, bytes 3 to 8, checksum. */
    static byte[] heartFrame(int b3, int b4, int b5, int b6, int b7, int b8) {
        // The last byte is 0, and the frames built with it still reach the listener in these
        // tests.
        return new byte[] {0x55, (byte) 0xAA, 3, (byte) b3, (byte) b4, (byte) b5, (byte) b6, (byte) b7, (byte) b8, 0};
    }

    /** A 107-byte audio frame: 55 AA 08, 100 ADPCM bytes, state (valpred, index, delta). */
    static byte[] audioFrame(int valpred, int index, int delta) {
        byte[] frame = new byte[107];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = 8;
        frame[104] = (byte) valpred;
        frame[105] = (byte) index;
        // The ADPCM bytes are left as zero codes. Only the predictor and step state are set.
        frame[106] = (byte) delta;
        return frame;
    }

    private void startDecoder() {
        assertTrue(decoder.prepare());
        decoder.setListener(new LMTPDecoderListener() {
            @Override
            public void onFhrData(FhrData fhrData) {
                frames.add(fhrData);
            }

            @Override
            public void onCommandBytes(byte[] data) {
                commands.add(data);
            }
        });
        decoder.start();
    }

    @After
    public void tearDown() {
        decoder.release();
    }

    @Test
    public void heartRateFramesReachTheListenerWithThePendingMarks() throws Exception {
        startDecoder();
        // The two pending marks apply once. They appear on the first frame and not on the second.
        decoder.addPendingSetting();
        decoder.addPendingFlag();
        decoder.writeByte((byte) 0x13); // no frame starts here: skipped
        // Byte 7 is 0x06 = 110b, so bits 0-1 = 2 and bit 2 = 1. Byte 8 is 0xF5 = 11110101b, so
        // bits 0-2 = 5 and bits 4-7 are all 1. Byte 5 stays signed (-3), while 142 and 200 come
        // back unsigned.
        decoder.writeBytes(heartFrame(142, 200, -3, 17, 0x06, 0xF5));
        byte[] second = heartFrame(120, 0, 0, 0, 0x01, 0x12);
        // The third argument is the end index, so the whole array is written.
        decoder.writeRange(second, 0, second.length);
        decoder.writeBytes(new byte[120]);

        FhrData first = frames.poll(5, TimeUnit.SECONDS);
        assertNotNull(first);
        assertEquals(142, first.frameByte3);
        assertEquals(200, first.frameByte4);
        assertEquals(-3, first.frameByte5);
        assertEquals(17, first.frameByte6);
        assertEquals(2, first.frameByte7Bits01);
        assertEquals(1, first.frameByte7Bit2);
        assertEquals(5, first.frameByte8Bits012);
        assertEquals(1, first.frameByte8Bit4);
        assertEquals(1, first.frameByte8Bit5);
        assertEquals(1, first.frameByte8Bit6);
        assertEquals(1, first.frameByte8Bit7);
        assertEquals(1, first.settingFlag);
        assertEquals(1, first.customFlag);
        assertEquals(0, first.ackFlag);

        FhrData next = frames.poll(5, TimeUnit.SECONDS);
        assertNotNull(next);
        assertEquals(120, next.frameByte3);
        // 0x01 gives bits 0-1 = 1 and bit 2 = 0. 0x12 = 00010010b gives bits 0-2 = 2, bit 4 = 1
        // and bit 7 = 0.
        assertEquals(1, next.frameByte7Bits01);
        assertEquals(0, next.frameByte7Bit2);
        assertEquals(2, next.frameByte8Bits012);
        assertEquals(1, next.frameByte8Bit4);
        assertEquals(0, next.frameByte8Bit7);
        assertEquals(0, next.settingFlag);
        assertEquals(0, next.customFlag);
    }

    @Test
    public void audioFramesAreDecodedAndRecordedToWavAndMp3() throws Exception {
        File dir = Files.createTempDirectory("rec").toFile();
        startDecoder();
        assertTrue(decoder.startRecording(dir, "rec"));
        assertTrue(decoder.isRecording());
        // zero codes from predictor 0x0180 at step index 0 keep every sample at 384
        for (int i = 0; i < 20; i++) {
            // Each frame's 100 bytes hold 200 four-bit codes. These become 200 16-bit samples, or
            // 400 bytes of WAV data.
            decoder.writeBytes(audioFrame(0x01, 0, 0x80));
        }
        decoder.writeBytes(new byte[120]);
        File wav = new File(dir, "rec.wav");
        long deadline = System.currentTimeMillis() + 10000;
        // Waits for the 44-byte header plus 20 frames of 400 bytes, for at most 10 s.
        while (wav.length() < 44 + 20 * 400 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        decoder.stopRecording();
        assertFalse(decoder.isRecording());

        byte[] bytes = Files.readAllBytes(wav.toPath());
        assertEquals(44 + 20 * 400, bytes.length);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        // The RIFF size at offset 4 is the file length minus 8. The data size at offset 40 is the
        // length minus the 44-byte header.
        assertEquals(bytes.length - 8, littleEndianInt(bytes, 4));
        assertEquals(bytes.length - 44, littleEndianInt(bytes, 40));
        // Samples are little-endian signed 16-bit values. The first and the last are both 384.
        assertEquals(384, (short) ((bytes[44] & 0xFF) | (bytes[45] << 8)));
        assertEquals(384, (short) ((bytes[bytes.length - 2] & 0xFF) | (bytes[bytes.length - 1] << 8)));
        assertTrue(new File(dir, "rec.mp3").length() > 0);

        decoder.stop();
        assertFalse(decoder.isRunning());
        decoder.writeBytes(heartFrame(1, 2, 3, 4, 5, 6)); // dropped after stop
        // After stop, a written frame does not reach the listener within 200 ms.
        assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void recordingIsRefusedWhileStopped() throws Exception {
        File dir = Files.createTempDirectory("rec").toFile();
        assertTrue(decoder.prepare());
        // startRecording before start is refused and creates no WAV file.
        assertFalse(decoder.startRecording(dir, "none"));
        assertFalse(new File(dir, "none.wav").exists());
    }

    @Test
    public void aWriterThreadThatEndsLeavesTheDecoderWaitingQuietly() throws Exception {
        startDecoder();
        // This thread writes one frame and ends, so the decoder's later reads find its writer
        // gone.
        Thread writer = new Thread(() -> decoder.writeBytes(heartFrame(150, 0, 0, 0, 0, 0)));
        writer.start();
        writer.join();
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is captured while the decoder waits, and finally restores it even if the
        // sleep is interrupted.
        System.setErr(new PrintStream(printed, true));
        try {
            Thread.sleep(1500); // a read of the pipe sees its writer gone within 1 s
        } finally {
            System.setErr(err);
        }
        assertEquals("", printed.toString());
        // Bytes written later from this thread still bring out the frame the ended thread wrote.
        decoder.writeBytes(new byte[120]);
        assertEquals(150, frames.poll(5, TimeUnit.SECONDS).frameByte3);
    }

    @Test
    public void recordingWhereTheDataFolderCannotBeMadeFailsWithoutACrash() throws Exception {
        // A plain file takes the folder's name, so the folder cannot be made. The three calls
        // below must finish without throwing.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "taltavel").createNewFile());
        FileRecord record = new FileRecord();
        record.startNewRecording();
        record.writeData(new byte[] {1, 2});
        record.stopRecording();
    }

    @Test
    public void commandsCarryTheirParameterAndChecksum() throws Exception {
        startDecoder();
        decoder.sendFirstTypeCommand(2);
        // Bytes 3..7 hold the parameter slots, with 0xFF for unused ones. The last byte is the low
        // byte of their sum: 2 + 4 * 255 = 1022 = 0x3FE, giving FE. In the same way 769 gives 01,
        // 1025 gives 01 and 1020 gives FC.
        assertArrayEquals(bytes(0x55, 0xAA, 0x0A, 2, 0xFF, 0xFF, 0xFF, 0xFF, 0xFE), commands.take());
        decoder.sendSecondTypeCommand(3);
        assertArrayEquals(bytes(0x55, 0xAA, 0x0A, 0xFF, 3, 0x01, 0xFF, 0xFF, 0x01), commands.take());
        decoder.sendThirdTypeCommand(5);
        assertArrayEquals(bytes(0x55, 0xAA, 0x0A, 0xFF, 0xFF, 0xFF, 5, 0xFF, 0x01), commands.take());
        decoder.sendFourthTypeCommand(0);
        assertArrayEquals(bytes(0x55, 0xAA, 0x0A, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0xFC), commands.take());

        // out-of-range parameters are sent as 0
        decoder.sendFirstTypeCommand(8);
        assertEquals(0, commands.take()[3]);
        decoder.sendSecondTypeCommand(-1);
        assertEquals(0, commands.take()[4]);
        decoder.sendThirdTypeCommand(8);
        assertEquals(0, commands.take()[6]);
        decoder.sendFourthTypeCommand(1);
        assertEquals(0, commands.take()[7]);

        // a pending command marks the next frame as waiting for the ack
        decoder.sendPendingCommand(1);
        assertEquals(1, commands.take()[3]);
        decoder.writeBytes(heartFrame(130, 0, 0, 0, 0, 0));
        decoder.writeBytes(heartFrame(131, 0, 0, 0, 0, 0));
        decoder.writeBytes(new byte[120]);
        assertEquals(1, frames.poll(5, TimeUnit.SECONDS).ackFlag);
        assertEquals(0, frames.poll(5, TimeUnit.SECONDS).ackFlag);
    }

    @Test
    public void bufferResyncsAndReadsAPacketAcrossItsEnd() {
        FhrByteDataBuffer buffer = new FhrByteDataBuffer();
        // All-zero bytes hold no frame header, so draining yields nothing. This also moves the
        // read position along before the next input arrives.
        buffer.writeBytes(new byte[4050], 0, 4050);
        assertTrue(drain(buffer).isEmpty());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(0x7E); // stray byte
        stream.write(new byte[] {0x55, (byte) 0xAA, 0x07}, 0, 3); // header of no known type
        byte[] frame = audioFrame(0x12, 0x34, 0x56);
        // A non-zero payload byte lets the comparison below show that the whole frame was copied.
        frame[3] = 0x21;
        stream.write(frame, 0, frame.length);
        // The trailing zeros come after the full 107-byte frame and give no packet of their own.
        stream.write(new byte[110], 0, 110);
        byte[] input = stream.toByteArray();
        buffer.writeBytes(input, 0, input.length); // third argument is the end index

        List<BluetoothData> packets = drain(buffer);
        assertEquals(1, packets.size());
        assertEquals(BluetoothData.DataType.TYPE_LONG, packets.get(0).dataType);
        // The packet's value is the whole 107-byte frame, header included.
        assertArrayEquals(frame, packets.get(0).mValue);
    }

    @Test
    public void fullItemBufferDropsOnlyTheOldestItem() {
        FhrDataBuffer buffer = new FhrDataBuffer();
        FhrData[] items = new FhrData[1025];
        for (int i = 0; i < items.length; i++) {
            items[i] = new FhrData();
        }
        buffer.addAll(Arrays.copyOf(items, 1024));
        // The buffer holds 1024 items. After one take there are 1023, and the two adds would make
        // 1025, so items[1] is dropped.
        assertEquals(items[0], buffer.take());
        buffer.add(items[1024]);
        buffer.add(items[0]);
        assertEquals(items[2], buffer.take());
        for (int i = 3; i <= 1024; i++) {
            assertEquals(items[i], buffer.take());
        }
        assertEquals(items[0], buffer.take());
        assertTrue(buffer.isEmpty());
    }

    private static List<BluetoothData> drain(FhrByteDataBuffer buffer) {
        // Reads while canRead allows and keeps only real packets. Null results and TYPE_NONE
        // results, such as skipped bytes, are left out.
        List<BluetoothData> packets = new ArrayList<>();
        while (buffer.canRead()) {
            BluetoothData packet = buffer.readPacket();
            if (packet != null && packet.dataType != BluetoothData.DataType.TYPE_NONE) {
                packets.add(packet);
            }
        }
        return packets;
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so for example 0xFF becomes -1.
            out[i] = (byte) values[i];
        }
        return out;
    }

    private static int littleEndianInt(byte[] b, int at) {
        // Masking each byte with 0xFF stops sign extension before the shifts put the bytes in
        // little-endian order.
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }
}
