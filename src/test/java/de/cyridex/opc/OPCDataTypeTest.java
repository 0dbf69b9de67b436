/*
 * Checks OPCDataType's conversions between doubles, big-endian bytes and the range of each
 * datatype name, plus OPCValue's helpers that wrap signed numbers into unsigned ones. Most cases
 * encode a value, compare the hex, then decode it back along both the tag path and the bare
 * type-name path. The IEC date and time-of-day case swaps the JVM's default time zone and restores
 * it afterwards, because time of day depends on local clock time.
 */
package de.cyridex.opc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.HexFormat;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class OPCDataTypeTest {

	private static final ByteOrder ORDER = ByteOrder.BIG_ENDIAN;

	@Test
	void arrayLengthsMultiplyTheDimensions() {
		// Ten two-byte words give 20 bytes; below, 2 by 3 one-byte elements give 6.
		assertEquals(20, OPCDataType.getByteLength("array[1..10] of word"));
		assertEquals(6, OPCDataType.getByteLength("array[0..1,0..2] of byte"));
	}

	/**
	 * The type string doubles as the failure message for each of the three assertions.
	 */
	private static void roundTrip(String type, double value, String hex) {
		OPCTag tag = new OPCTag("K", "V", type);
		byte[] bytes = OPCDataType.convertsValueToBytes(tag, value, ORDER);
		assertEquals(hex, HexFormat.of().formatHex(bytes), type);
		assertEquals(value, OPCDataType.convertBytesToValue(tag, bytes, ORDER).getValue(), type);
		assertEquals(value, OPCDataType.convertBytesToNativeValue(type, bytes, ORDER), type);
	}

	@Test
	void bytesToValueAndBackPerDatatype() {
		roundTrip("byte", 200, "c8");
		roundTrip("sbyte", -1, "ff");
		roundTrip("unsigned int", 60000, "ea60");
		roundTrip("word", 65535, "ffff");
		roundTrip("signed int", -2, "fffe");
		// dword and int32 abs read four 0xff bytes as the largest unsigned value, unlike signed
		// int32 two lines down.
		roundTrip("dword", 4294967295d, "ffffffff");
		roundTrip("int32 abs", 4294967295d, "ffffffff");
		roundTrip("signed int32", -1, "ffffffff");
		roundTrip("float", 1.5, "3fc00000");
		byte[] ones = HexFormat.of().parseHex("ffffffff");
		assertEquals(4294967295d, OPCDataType.convertBytesToValue(new OPCTag("K", "V", "unsigned int32"), ones, ORDER).getValue());
	}

	@Test
	void convertValueToRoundsToEvenAndDropsSign() {
		// 2.5 rounds to its even neighbour 2, not up to 3; -3.6 rounds to -4 and then loses its
		// sign.
		assertEquals(2d, OPCDataType.convertValueTo("word", 2.5));
		assertEquals(4d, OPCDataType.convertValueTo("int abs", -3.6));
		assertEquals(1.5, OPCDataType.convertValueTo("float abs", "-1.5"));
		// An unparsable string yields NaN, which JUnit counts as equal to NaN, so this assertion
		// can hold.
		assertEquals(Double.NaN, OPCDataType.convertValueTo("word", "x"));
		assertEquals("5.0", OPCDataType.convertValueTo("string(8)", 5d));
	}

	@Test
	void wordDwordAndByteSignConversions() {
		// 32768 lies past the signed 16-bit maximum and wraps to -32768, while 32767 stays as it
		// is.
		assertEquals(-32768, OPCDataType.convertWordToShort(32768.0));
		assertEquals(32767, OPCDataType.convertWordToShort(32767.0));
		assertEquals(-2147483648d, OPCDataType.convertDWordToInteger(2147483648.0));
		assertEquals(-1, OPCDataType.convertByteToSByte(255.0));
		assertEquals(100, OPCDataType.convertByteToSByte(100.0));
		assertEquals(65535, OPCDataType.convertShortToWord(-1.0));
		assertEquals(4294967295d, OPCDataType.convertIntegerToDWord(-1.0));
		assertEquals(255, OPCDataType.convertSByteToByte(-1.0));
		assertEquals(5, OPCDataType.convertSByteToByte(5.0));
	}

	@Test
	void ieeeFloatBitsAreUnsigned() {
		// -1.0 comes back as its 32-bit IEEE pattern read as an unsigned integer, hence a positive
		// number; convertToIEEEFloat undoes it.
		assertEquals(3212836864d, OPCDataType.convertFromIEEEFloat(-1.0));
		assertEquals(-1.0, OPCDataType.convertToIEEEFloat(3212836864d));
	}

	@Test
	void iecDateAndTimeOfDayRoundTrip() throws Exception {
		// The previous zone is saved so the finally block can restore it for later tests in the
		// same JVM.
		TimeZone before = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long t = local.parse("2026-07-01 14:30:15").getTime();
			// Time of day keeps only the local clock time, so formatting it in the local zone
			// shows the same hours on the epoch day.
			long tod = OPCDataType.getIECTODFromTimestamp(t);
			assertEquals("1970-01-01 14:30:15", local.format(OPCDataType.convertIECTODToDate(tod)));
			assertEquals(tod, OPCDataType.convertTimestampToIECTOD((double) t));

			// The day count is checked with a UTC formatter and must land on the calendar day of
			// the local timestamp.
			int days = OPCDataType.getIECDateFromTimestamp(t);
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd");
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			assertEquals("2026-07-01", utc.format(OPCDataType.convertIECDateToDate(days)));
			assertEquals(days, OPCDataType.convertTimestampToIECDate((double) t));
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	void opcValueWriteHelpersWrapNegativeNumbers() {
		assertEquals(4294967295d, OPCValue.convertFromSINT32(-1));
		assertEquals(65535, OPCValue.convertFromSINT16(-1));
		assertEquals(-1, OPCValue.convertToSINT32(4294967295.0));
		assertEquals(-1, OPCValue.convertToSINT16(65535.0));
		assertEquals(5, OPCValue.convertToSINT32(5));
	}
}
