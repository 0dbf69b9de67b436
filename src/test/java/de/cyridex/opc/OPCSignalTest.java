/*
 * Checks the two compressed encodings OPCSignal produces for stream data: deflate through
 * setStreamData, and a standard LZ4 frame through setData once LZ4 compression is selected.
 */
package de.cyridex.opc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.zip.InflaterInputStream;

import net.jpountz.lz4.LZ4FrameInputStream;

import org.junit.jupiter.api.Test;

class OPCSignalTest {

    private static final double[] SAMPLES = { 1.5, -2, 3 };

    @Test
    void deflatedStreamDataHoldsCountTimestepAndSamples() throws Exception {
        OPCSignal signal = new OPCSignal();
        signal.setStreamData(0.25, SAMPLES);
        ByteBuffer bb = ByteBuffer.wrap(new InflaterInputStream(new ByteArrayInputStream(signal.getData())).readAllBytes());
        // The inflated payload is a 4-byte sample count, an 8-byte timestep and 8 bytes per
        // sample: 4 + 8 + 3 × 8 = 36.
        assertEquals(4 + 8 + 24, bb.remaining());
        assertEquals(3, bb.getInt());
        assertEquals(0.25, bb.getDouble());
        for (double sample : SAMPLES) {
            assertEquals(sample, bb.getDouble());
        }
    }

    @Test
    void lz4DataIsAStandardFrame() throws Exception {
        OPCSignal signal = new OPCSignal();
        signal.setCompression(OPCSignal.COMPRESSION_LZ4);
        // createStreamData returns the uncompressed layout; after setData, getData must be a frame
        // that lz4-java's stock frame reader decodes back to the same bytes.
        byte[] raw = signal.createStreamData(0.25, SAMPLES);
        signal.setData(raw);
        assertArrayEquals(raw, new LZ4FrameInputStream(new ByteArrayInputStream(signal.getData())).readAllBytes());
    }
}
