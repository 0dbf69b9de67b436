/*
 * Checks how OPCValueFactory turns Java objects into OPCValue, OPCArrayValue or OPCBlockValue,
 * that timestamp strings format the same under heavy concurrency, and that clones keep tag id,
 * datatype and content.
 */
package de.cyridex.opc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class OPCValueFactoryTest {

    private final OPCTag tag = new OPCTag("K", "V");

    @Test
    void factoryBuildsStampedValuesPerJavaType() {
        // The fixed 1500 ms stamp surfaces as 1.5 from getTimestamp, so timestamps are held in
        // seconds.
        OPCValueFactory factory = OPCValueFactory.newFixesTimestampOPCValueFactory(1500L);
        OPCValue number = factory.newOPCValue(tag, 3);
        assertEquals(3d, number.getValue());
        assertEquals(1.5, number.getTimestamp());
        assertEquals("ff", factory.newOPCValue(tag, "ff").getStringvalue());
        // With a HEX tag the same string is parsed as hexadecimal, ff giving 255, instead of being
        // kept as text; a boolean true becomes 1.
        assertEquals(255d, factory.newOPCValue(new OPCTag("K", "V", "HEX"), "ff").getValue());
        assertEquals(1d, factory.newOPCValue(tag, true).getValue());
        assertEquals(List.of(1d, 2d), ((OPCArrayValue) factory.newOPCValue("t", new Double[] { 1d, 2d })).getValuesAsDouble());
        assertEquals(List.of(1d, 2d), ((OPCArrayValue) factory.newOPCValue(tag, List.of(1d, 2d))).getValuesAsDouble());
        assertArrayEquals(new String[] { "a", "b" }, new OPCArrayValue(tag, List.<Object>of("a", "b")).getValuesAsString());
        assertArrayEquals(new byte[] { 1, 2 }, ((OPCBlockValue) factory.newOPCValue(tag, new byte[] { 1, 2 })).getBlockValue());
        // An unsupported object type and a zero timestamp are both rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> factory.newOPCValue(tag, new Object()));
        assertThrows(IllegalArgumentException.class, () -> OPCValueFactory.newOPCValue(0L, tag, 1));
    }

    @Test
    void timestampsFormatTheSameOnManyThreads() {
        OPCValue[] values = { OPCValueFactory.newOPCValue(1500L, tag, 1), OPCValueFactory.newOPCValue(1893456000000L, tag, 2) };
        String[] expected = { values[0].getTimestampString(), values[1].getTimestampString() };
        // Formats the two stamps alternately on 20000 parallel tasks; a formatter shared without
        // synchronisation would let some strings differ from the ones computed on one thread.
        assertTrue(IntStream.range(0, 20000).parallel()
                .allMatch(i -> expected[i % 2].equals(values[i % 2].getTimestampString())));
    }

    @Test
    void clonesKeepTagIdTypeAndContent() {
        OPCTag blockTag = new OPCTag("K", "V", "bytes[2]");
        // The copy must return the same bytes and keep the tag's id and its datatype string.
        OPCBlockValue copy = new OPCBlockValue(blockTag, new byte[] { 7, 8 }).clone();
        assertArrayEquals(new byte[] { 7, 8 }, copy.getBlockValue());
        assertEquals(blockTag.getId(), copy.getTagid());
        assertEquals("bytes[2]", copy.getType());

        OPCValue value = OPCValueFactory.newOPCValue(1500L, tag, 4);
        // The error flag set after creation must survive clone as well as the value.
        value.setError(true);
        OPCValue clone = value.clone();
        assertEquals(4d, clone.getValue());
        assertTrue(clone.isError());
    }
}
