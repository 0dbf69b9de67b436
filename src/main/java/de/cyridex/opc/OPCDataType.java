/*
 * Translates between the textual data-type names that tags carry and raw bytes or numbers. Type
 * strings are matched case-insensitively against the constants below, while arrays, byte blocks
 * and strings are recognised by substring or prefix and sized from a bracketed part of the name.
 * getByteLength sizes a type; convertsValueToBytes allocates that many bytes and writes a value
 * into them; convertBytesToValue and convertBytesToNativeValue read one back in the caller's
 * ByteOrder. Date helpers count days from 1990-01-01 UTC, and time-of-day helpers count
 * milliseconds from 1970-01-01 UTC. The static datatypes map is shared mutable state that
 * getArrayType consults, so replacing it through setDatatypes changes which array element types
 * are recognised.
 */
package de.cyridex.opc;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class OPCDataType {

	static final String DEFAULT = "default";
	public static final String UINT = "unsigned int";
	public static final String SINT16 = "signed int";
	public static final String SINT32 = "signed int32";
	/**
	 * Same text as SINT32, so every SINT32 comparison below also matches this name.
	 */
	public static final String INT32 = "signed int32";
	public static final String SINT64 = "signed int64";
	public static final String STRING = "string";
	public static final String FLOAT = "float";
	public static final String FLOAT_ABS = "float abs";
	public static final String DOUBLE = "double";
	public static final String INT_ABS = "int abs";
	public static final String INT32_ABS = "int32 abs";
	public static final String SSHORT = "sshort";
	public static final String SBYTE = "sbyte";
	public static final String BYTE = "byte";
	public static final String WORD = "word";
	public static final String DWORD = "dword";
	public static final String BLOCK = "bytes";
	public static final String BIT = "bit";
	public static final String BOOLEAN = "boolean";
	public static final String SHORT = "short";
	public static final String INTEGER = "integer";
	public static final String UINT32 = "unsigned int32";
	public static final String ULONG = "unsigned long";
	public static final String DATE = "date";
	public static final String TIMEOFDAY = "tod";

	public static final String ARRAY = "array";

	/**
	 * Keys are type strings and values are display labels; getArrayType accepts an element type
	 * only if it is a key here, and SINT64, INT_ABS, INT32_ABS, ULONG and ARRAY are not keys.
	 */
	static public HashMap<String, String> datatypes;
	static {
		datatypes = new HashMap<String, String>();
		datatypes.put(DEFAULT, "Default");
		datatypes.put(UINT, "Unsigned Int");
		datatypes.put(SINT16, "Signed Integer");
		datatypes.put(STRING, "String");
		datatypes.put(FLOAT, "Float");
		datatypes.put(FLOAT_ABS, "Float(absolute)");
		datatypes.put(DOUBLE, "Double");
		datatypes.put("abs", "absolute");
		datatypes.put(SSHORT, "Signed Short");
		datatypes.put(SBYTE, "Signed Byte");
		datatypes.put(BYTE, "Byte");
		datatypes.put(WORD, "Word");
		datatypes.put(DWORD, "DWord");
		datatypes.put(BIT, "Bit");
		datatypes.put(BOOLEAN, "Boolean");
		datatypes.put(BLOCK, "Byte Array");
		datatypes.put(SHORT, "Short");
		datatypes.put(INTEGER, "Integer");
		datatypes.put(TIMEOFDAY, "TimeOfDay");
		datatypes.put(DATE, "Date");
		datatypes.put(SINT32, "Signed Int32");
		datatypes.put(UINT32, "Unsigned Int32");
	}

	public static HashMap<String, String> getDatatypes() {
		return datatypes;
	}

	public static void setDatatypes(HashMap<String, String> datatypes) {
		OPCDataType.datatypes = datatypes;
	}

	/**
	 * Reads the length between the first '(' and ')': "string(20)" gives 20. A name without
	 * brackets gives 0, and "string(x)" logs and gives 0; '(' must not be the first character.
	 */
	public static int strLen(String datatype) {
		int klammerLinks = datatype.indexOf('(');
		int klammerRechts = datatype.indexOf(')');
		if ((klammerLinks > 0) && (klammerRechts > 0)) {
			String lenStr = datatype.substring(klammerLinks + 1, klammerRechts);
			try {
				return Integer.valueOf(lenStr);
			} catch (NumberFormatException e) {
				log.error("tagformat String without Length String(?)");
			}
		}
		return 0;
	}

	public static int blockLen(String datatype) {
		int klammerLinks = datatype.indexOf('(');
		int klammerRechts = datatype.indexOf(')');

		// Square brackets are tried only when no '(' exists, so "bytes[16]" gives 16, but
		// "bytes(16" finds no ')' and does not fall back.
		if (klammerLinks == -1) {
			klammerLinks = datatype.indexOf('[');
			klammerRechts = datatype.indexOf(']');
		}

		if ((klammerLinks > 0) && (klammerRechts > 0)) {
			String lenStr = datatype.substring(klammerLinks + 1, klammerRechts);
			try {
				return Integer.valueOf(lenStr);
			} catch (NumberFormatException e) {
				log.error("tagformat Bytes without Length Bytes(?)");
			}
		}
		return 0;
	}

	public static Date convertIECDateToDate(double days) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar c = Calendar.getInstance(tz);
		// clear() drops the current time so that no field set below inherits it.
		c.clear();
		c.set(Calendar.YEAR, 1990);
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The day count is truncated toward zero, so 1.9 days gives 1990-01-02 00:00 UTC.
		c.add(Calendar.DATE, (int) days);
		return c.getTime();
	}

	public static double convertIECDateToTimestamp(double date) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar c = Calendar.getInstance(tz);
		c.clear();
		c.set(Calendar.YEAR, 1990);
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, (int) date);
		// Result is epoch milliseconds as a double: 0 days gives 631152000000.0, the instant of
		// 1990-01-01 UTC.
		return c.getTimeInMillis();
	}

	public static Date convertIECDateAndTODToDate(double days, double time) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar c = Calendar.getInstance(tz);
		c.clear();
		c.set(Calendar.YEAR, 1990);
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, (int) days);
		// Both offsets go through int casts, so time is limited to the int range of milliseconds,
		// about 24.8 days.
		c.add(Calendar.MILLISECOND, (int) time);
		return c.getTime();
	}

	public static Date convertIECTODToDate(double time) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar c = Calendar.getInstance(tz);
		c.clear();
		c.set(Calendar.YEAR, 1970);
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Anchored at the epoch in UTC, so the returned instant equals the millisecond count:
		// 3600000 gives 01:00 UTC.
		c.add(Calendar.MILLISECOND, (int) time);
		return c.getTime();
	}

	public static double convertIECTODToTimestamp(double curval) {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar c = Calendar.getInstance(tz);
		c.clear();
		c.set(Calendar.YEAR, 1970);
		c.set(Calendar.MONTH, 0);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Amounts to truncating curval to an int: 3600000.7 gives 3600000.0.
		c.add(Calendar.MILLISECOND, (int) curval);
		return c.getTimeInMillis();
	}

	/**
	 * Maps an unsigned 16-bit value to signed: 65535 gives -1 and 32768 gives -32768. Values up to
	 * 32767 pass through.
	 */
	public static double convertWordToShort(Double val) {
		if (val >= 32768.0) {
			val = val - 65536.0;
		}
		return val;
	}

	public static double convertDWordToInteger(double val) {
		// Reinterprets an unsigned 32-bit value: 0xFFFFFFFF gives -1 and 0x80000000 gives
		// -2147483648.
		if (val >= 0x80000000L) {
			val = val - 0x100000000L;
		}
		return val;
	}

	/**
	 * Rounds to float and returns its IEEE 754 bit pattern as a number: 1.0 gives 1065353216
	 * (0x3F800000), -1.0 gives 3212836864 (0xBF800000).
	 */
	public static Double convertFromIEEEFloat(Double curval) {
		return OPCValue.convertFromFloat(curval);
	}

	public static Double convertToIEEEFloat(Double curval) {
		return OPCValue.convertToFLOAT(curval);
	}

	/**
	 * 255 gives -1; values up to 127 pass through.
	 */
	public static Double convertByteToSByte(Double val) {
		return OPCValue.convertToSBYTE(val);
	}

	/**
	 * Uses the default time zone and keeps the wall-clock time while moving the date to 1 January
	 * 1970.
	 */
	public static Long getIECTODFromTimestamp(Long timeInMillis) {
		Calendar datecal = Calendar.getInstance(); // GMT? Current timezone
		datecal.setTimeInMillis(timeInMillis);
		datecal.set(Calendar.YEAR, 1970);
		datecal.set(Calendar.MONTH, 0);
		datecal.set(Calendar.DAY_OF_MONTH, 1);
		return datecal.getTimeInMillis();
	}

	/**
	 * Counts whole days in the default time zone between 1990-01-01, the day convertIECDateToDate
	 * counts from, and the given day.
	 */
	public static Integer getIECDateFromTimestamp(Long timeInMillis) {
		Calendar refcal = Calendar.getInstance(); // GMT? Current timezone
		refcal.set(Calendar.YEAR, 1990);
		refcal.set(Calendar.MONTH, 0);
		refcal.set(Calendar.DAY_OF_MONTH, 1);
		refcal.set(Calendar.HOUR_OF_DAY, 0);
		refcal.set(Calendar.MINUTE, 0);
		refcal.set(Calendar.SECOND, 0);
		refcal.set(Calendar.MILLISECOND, 0);

		long refts = refcal.getTimeInMillis();

		Calendar datecal = Calendar.getInstance(); // GMT? Current timezone
		datecal.setTimeInMillis(timeInMillis);
		datecal.set(Calendar.HOUR_OF_DAY, 0);
		datecal.set(Calendar.MINUTE, 0);
		datecal.set(Calendar.SECOND, 0);
		datecal.set(Calendar.MILLISECOND, 0);

		long datets = datecal.getTimeInMillis();

		// 86,400,000 ms per day; rounded, since a daylight saving change makes a day an hour
		// shorter or longer.
		Long date = Math.round((datets - refts) / (24 * 60 * 60 * 1000.0));
		// Keeps only the low 16 bits, so day 65536 wraps to 0 and a day before 1990, such as -1,
		// becomes 65535.
		date = 0xffff & date;
		return date.intValue();
	}

	public static boolean isArray(String typeString) {
		if (typeString == null) {
			return false;
		}
		// Case-insensitive substring test, so "Array[0..3] of Word" matches.
		return typeString.toLowerCase().contains(ARRAY);
	}

	public static boolean isBlock(String typeString) {
		if (typeString == null) {
			return false;
		}
		// Substring test as well; getByteLength tests arrays first, so "array[0..3] of bytes"
		// counts as an array.
		return typeString.toLowerCase().contains(BLOCK);
	}

	public static boolean isString(String typeString) {
		if (typeString == null) {
			return false;
		}
		// Prefix test after lowercasing, so "String(20)" matches but "my string" does not.
		return typeString.toLowerCase().startsWith(STRING);
	}

	public static int getArrayDimension(String typeString) {
		// Requires both brackets: without them indexOf gives 0 and -1 and substring throws.
		// "array[0..3,1..2] of word" gives 2.
		int dimensionStart = typeString.indexOf("[") + 1;
		int dimensionEnd = typeString.indexOf("]");
		return typeString.substring(dimensionStart, dimensionEnd).split(",").length;
	}



	public static int getArrayRangeLow(String typeString, int dimension) {
		int dimensionStart = typeString.indexOf("[") + 1;
		int dimensionEnd = typeString.indexOf("]");
		// dimension is zero-based: in "array[1..4, 0..2]" dimension 1 is " 0..2", giving 0.
		int[] range = parseDimension(typeString.substring(dimensionStart, dimensionEnd).split(",")[dimension]);

		return range[0];
	}

	private static int[] parseDimension(String text) {
		// Splits on a literal "..": "1..4" gives {1, 4}. A part without ".." throws
		// ArrayIndexOutOfBoundsException, and non-numeric bounds throw NumberFormatException.
		String[] bounds = text.split("\\.\\.");
		return new int[] { Integer.parseInt(bounds[0].trim()), Integer.parseInt(bounds[1].trim()) };
	}

	public static String getArrayType(String typeString) {
		String parts[] = typeString.split(" of ");
		// "Array[0..3] of Word" gives "word"; an element type that is not a datatypes key, or a
		// name without " of ", gives null.
		if (parts.length > 1 && getDatatypes().containsKey(parts[1].trim().toLowerCase())) {
			return parts[1].trim().toLowerCase();
		}
		return null;
	}

	public static int getArrayRangHigh(String typeString, int dimension) {
		int dimensionStart = typeString.indexOf("[") + 1;
		int dimensionEnd = typeString.indexOf("]");
		int[] range = parseDimension(typeString.substring(dimensionStart, dimensionEnd).split(",")[dimension]);
		return range[1];
	}

	/**
	 * Check if the given datatype is of type float
	 * 
	 * @param typeString
	 * @return true if the datatype equals float
	 */
	public static boolean isFloat(String typeString) {
		// Exact match after trimming, so "float abs" is not float here.
		return typeString != null && typeString.trim().equalsIgnoreCase(OPCDataType.FLOAT);
	}

	/**
	 * Check if the given datatype is of type double
	 * 
	 * @param typeString
	 * @return true if the given datatype is of type double
	 */
	public static boolean isDouble(String typeString) {
		return typeString != null && typeString.trim().equalsIgnoreCase(OPCDataType.DOUBLE);
	}

	/**
	 * get the length in bytes of the given datatype name
	 * 
	 * @param dataType
	 * @return the length in bytes of the given datatype
	 */
	public static long getByteLength(String dataType) {
		/*
		 * TODO get Length generically
		 */
		if (isArray(dataType)) {
			// Element count is the product of (high - low + 1) over all dimensions:
			// "array[0..3,1..2] of word" has 4 * 2 = 8 elements of 2 bytes, giving 16. An
			// unrecognised element type makes getArrayType return null, getByteLength(null) return
			// 0, and the whole array 0.
			int dimensions = getArrayDimension(dataType);
			String arraydatatype = getArrayType(dataType);
			long elementLength = getByteLength(arraydatatype);
			long count = 1;
			for (int dimension = 0; dimension < dimensions; dimension++) {
				int low = getArrayRangeLow(dataType, dimension);
				int high = getArrayRangHigh(dataType, dimension);
				count *= (high - low) + 1;
			}
			return count * elementLength;

		}
		if (isBlock(dataType)) {
			return OPCDataType.blockLen(dataType);
		}
		if (isString(dataType)) {
			return OPCDataType.strLen(dataType);
		}
		if (isFloat(dataType)) {
			return 4l;
		}
		if (isDouble(dataType)) {
			return 8l;
		}
		// The remaining names need an exact case-insensitive match; any other name, including
		// "unsigned int32", "unsigned long" and "float abs", falls through to 0.
		if (OPCDataType.UINT.equalsIgnoreCase(dataType)) {
			return 2l;
		}
		if (OPCDataType.SINT16.equalsIgnoreCase(dataType)) {
			return 2l;
		}
		if (OPCDataType.SINT32.equalsIgnoreCase(dataType)) {
			return 4l;
		}
		if (OPCDataType.SINT64.equalsIgnoreCase(dataType)) {
			return 8l;
		}
		if (OPCDataType.INT_ABS.equalsIgnoreCase(dataType)) {
			return 2l;
		}
		if (OPCDataType.INT32_ABS.equalsIgnoreCase(dataType)) {
			return 4l;
		}
		if (OPCDataType.SSHORT.equalsIgnoreCase(dataType)) {
			return 2l;
		}
		if (OPCDataType.SBYTE.equalsIgnoreCase(dataType)) {
			return 1l;
		}
		if (OPCDataType.BYTE.equalsIgnoreCase(dataType)) {
			return 1l;
		}
		if (OPCDataType.WORD.equalsIgnoreCase(dataType)) {
			return 2l;
		}
		if (OPCDataType.DWORD.equalsIgnoreCase(dataType)) {
			return 4l;
		}
		if (OPCDataType.BIT.equalsIgnoreCase(dataType)) {
			return 1l;
		}
		if (OPCDataType.BOOLEAN.equalsIgnoreCase(dataType)) {
			return 1l;
		}
		if (OPCDataType.SHORT.equalsIgnoreCase(dataType)) {
			return 2l;
		}
		if (OPCDataType.INTEGER.equalsIgnoreCase(dataType)) {
			return 2l;
		}
		if (OPCDataType.DATE.equalsIgnoreCase(dataType)) {
			return 4l;
		}
		if (OPCDataType.TIMEOFDAY.equalsIgnoreCase(dataType)) {
			return 2l;
		}
		return 0;
	}

	/**
	 * get the length in bits of the given datatypename
	 * 
	 * @param dataType
	 * @return the length in bits of the given datatype
	 */
	public long getBitLength(String dataType) {
		// Bit and boolean count as one bit even though getByteLength reserves a whole byte for
		// them.
		if (OPCDataType.BIT.equalsIgnoreCase(dataType)) {
			return 1l;
		}
		if (OPCDataType.BOOLEAN.equalsIgnoreCase(dataType)) {
			return 1l;
		}
		return 8l * getByteLength(dataType);

	}

	public static OPCValue convertBytesToValue(OPCTag tag, byte res[], ByteOrder order) {
		// Decodes with the tag's own datatype.
		return convertBytesToValue(tag, tag.getDatatype(), res, order);
	}

	public static OPCValue convertBytesToValue(OPCTag tag, String datatype, byte res[], ByteOrder order) {
		// Arrays, dates and times of day give null; byte blocks wrap the raw bytes; every other
		// recognised type reads from position 0 of res.
		if (isArray(datatype)) {
			return null;
		}
		if (isBlock(datatype)) {
			return new OPCBlockValue(tag, res);
		}
		if (isString(datatype)) {
			try {
				// The charset-name form of the String constructor declares a checked exception; on
				// failure it is logged and the raw bytes are wrapped at the end instead.
				return new OPCValue(tag, new String(res, "ASCII"));
			} catch (UnsupportedEncodingException e) {
				log.warn(e.getLocalizedMessage());
			}
		} else {
			if (OPCDataType.DATE.equalsIgnoreCase(datatype)) {
				return null;
			}
			if (OPCDataType.TIMEOFDAY.equalsIgnoreCase(datatype)) {
				return null;
			}
			// Each read takes as many bytes as the type needs and throws BufferUnderflowException
			// if res is shorter.
			ByteBuffer bb = ByteBuffer.wrap(res);
			bb.order(order);
			if (isFloat(datatype)) {
				return new OPCValue(tag, bb.getFloat());
			}
			if (isDouble(datatype)) {
				return new OPCValue(tag, bb.getDouble());
			}
			if (OPCDataType.UINT.equalsIgnoreCase(datatype)) {
				// The mask makes the value unsigned: bytes FF FF give 65535 here but -1 for
				// SINT16.
				return new OPCValue(tag, 0xffff & bb.getShort());
			}
			if (OPCDataType.SINT16.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, bb.getShort());
			}

			if (OPCDataType.SINT32.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, bb.getInt());
			}
			if (OPCDataType.SINT64.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, bb.getLong());
			}
			if (OPCDataType.INT_ABS.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, 0xffff & bb.getShort());
			}
			if (OPCDataType.INT32_ABS.equalsIgnoreCase(datatype)) {
				// Widening to long before masking keeps values above 2^31: FF FF FF FF gives
				// 4294967295.
				return new OPCValue(tag, 0xffffffffL & bb.getInt());
			}
			if (OPCDataType.SSHORT.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, bb.getShort());
			}
			if (OPCDataType.SBYTE.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, bb.get());

			}
			if (OPCDataType.BYTE.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, 0xff & bb.get());

			}
			if (OPCDataType.WORD.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, 0xffff & bb.getShort());

			}
			if (OPCDataType.DWORD.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, 0xffffffffL & bb.getInt());
			}
			if (OPCDataType.BIT.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, 0xff & bb.get());
			}
			if (OPCDataType.BOOLEAN.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, 0xff & bb.get());

			}
			if (OPCDataType.SHORT.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, bb.getShort());
			}
			if (OPCDataType.INTEGER.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, bb.getShort());
			}

			if (OPCDataType.UINT32.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, 0xffffffffL & bb.getInt());
			}
			if (OPCDataType.ULONG.equalsIgnoreCase(datatype)) {
				return new OPCValue(tag, bb.getLong());
			}

		}
		// Reached by an unrecognised type name or a failed string decode, so the caller still gets
		// the raw bytes.
		return new OPCBlockValue(tag, res);
	}

	/**
	 * Decodes the same way as convertBytesToValue but returns a plain double; strings, blocks,
	 * bits, booleans, dates and unrecognised types give 0.
	 */
	public static double convertBytesToNativeValue(String datatype, byte res[], ByteOrder order) {

		ByteBuffer bb = ByteBuffer.wrap(res);
		bb.order(order);
		if (isFloat(datatype)) {
			return bb.getFloat();
		}
		if (isDouble(datatype)) {
			return bb.getDouble();
		}
		if (OPCDataType.UINT.equalsIgnoreCase(datatype)) {
			return 0xffff & bb.getShort();
		}
		if (OPCDataType.SINT16.equalsIgnoreCase(datatype)) {
			return bb.getShort();
		}

		if (OPCDataType.SINT32.equalsIgnoreCase(datatype)) {
			return bb.getInt();
		}
		if (OPCDataType.SINT64.equalsIgnoreCase(datatype)) {
			// A long above 2^53 cannot be held exactly in a double and is rounded.
			return bb.getLong();
		}
		if (OPCDataType.INT_ABS.equalsIgnoreCase(datatype)) {
			return 0xffffL & bb.getShort();
		}
		if (OPCDataType.INT32_ABS.equalsIgnoreCase(datatype)) {
			return 0xffffffffL & bb.getInt();
		}
		if (OPCDataType.SSHORT.equalsIgnoreCase(datatype)) {
			return bb.getShort();
		}
		if (OPCDataType.SBYTE.equalsIgnoreCase(datatype)) {
			return bb.get();

		}
		if (OPCDataType.BYTE.equalsIgnoreCase(datatype)) {
			return 0xff & bb.get();

		}
		if (OPCDataType.WORD.equalsIgnoreCase(datatype)) {
			return 0xffffL & bb.getShort();

		}
		if (OPCDataType.DWORD.equalsIgnoreCase(datatype)) {
			return 0xffffffffL & bb.getInt();
		}
		if (OPCDataType.SHORT.equalsIgnoreCase(datatype)) {
			return bb.getShort();
		}
		if (OPCDataType.INTEGER.equalsIgnoreCase(datatype)) {
			return bb.getShort();
		}
		return 0;

	}

	public static byte[] convertsValueToBytes(OPCTag tag, double value, ByteOrder order) {
		// Sized by getByteLength, so an unrecognised type allocates an empty buffer, which ends in
		// a null result below.
		ByteBuffer bb = ByteBuffer.allocate((int) OPCDataType.getByteLength(tag.getDatatype()));
		bb.order(order);
		if (isDouble(tag.getDatatype())) {
			bb.putDouble(value);
		} else if (isFloat(tag.getDatatype())) {
			bb.putFloat((float) value);
		} else if (OPCDataType.UINT.equalsIgnoreCase(tag.getDatatype())) {
			// Narrowing keeps the low 16 bits: 70000 becomes 4464, written big-endian as 11 70.
			bb.putShort((short) ((int) value));
		} else if (OPCDataType.SINT16.equalsIgnoreCase(tag.getDatatype())) {
			bb.putShort((short) ((int) value));
		} else if (OPCDataType.SINT32.equalsIgnoreCase(tag.getDatatype())) {
			bb.putInt((int) value);
		} else if (OPCDataType.SINT64.equalsIgnoreCase(tag.getDatatype())) {
			bb.putLong((long) value);
		} else if (OPCDataType.INT_ABS.equalsIgnoreCase(tag.getDatatype())) {
			bb.putShort((short) ((int) value));
		} else if (OPCDataType.INT32_ABS.equalsIgnoreCase(tag.getDatatype())) {
			// Converting through long keeps values above Integer.MAX_VALUE: 4294967295.0 becomes
			// -1 and is written as FF FF FF FF, where a direct int cast would clamp to 2147483647.
			bb.putInt((int) (long) value);
		} else if (OPCDataType.SSHORT.equalsIgnoreCase(tag.getDatatype())) {
			bb.putShort((short) ((int) value));
		} else if (OPCDataType.SBYTE.equalsIgnoreCase(tag.getDatatype())) {
			bb.put((byte) ((int) value));

		} else if (OPCDataType.BYTE.equalsIgnoreCase(tag.getDatatype())) {
			bb.put((byte) ((int) value));

		} else if (OPCDataType.WORD.equalsIgnoreCase(tag.getDatatype())) {
			bb.putShort((short) ((int) value));

		} else if (OPCDataType.DWORD.equalsIgnoreCase(tag.getDatatype())) {
			bb.putInt((int) (long) value);
		} else if (OPCDataType.BIT.equalsIgnoreCase(tag.getDatatype())) {
			// Bit and boolean values are not written as bytes here; null is returned.
			return null;
		} else if (OPCDataType.BOOLEAN.equalsIgnoreCase(tag.getDatatype())) {
			return null;

		} else if (OPCDataType.SHORT.equalsIgnoreCase(tag.getDatatype())) {
			bb.putShort((short) ((int) value));
		} else if (OPCDataType.INTEGER.equalsIgnoreCase(tag.getDatatype())) {
			bb.putShort((short) ((int) value));
		}
		if (!bb.hasArray()) {
			return null;
		}
		// An empty buffer comes from a type that getByteLength sizes as 0.
		if (bb.array().length > 0) {
			return bb.array();
		}
		return null;
	}

	public static Object convertValueTo(String datatype, Object curval) {
		// Without a type the value passes through unchanged.
		if (datatype == null) return curval;
		if (isString(datatype)) {
			if (curval instanceof Number) {
				// String types turn numbers into text and leave any other value as it is.
				return String.valueOf(curval);
			}
			return curval;
		}
		Double val = null;
		if (curval instanceof String) {
			try {
				val = Double.valueOf((String) curval);
			} catch (NumberFormatException e) {
				// Text that is not a number gives NaN rather than an exception.
				return Double.NaN;
			}
		} else {
			// Any value that is not a String must be a Double, or this cast throws
			// ClassCastException.
			val = (Double) curval;
		}
		
		if (
				!isFloatingPoint(datatype)
				) {
			// Integer types round to the nearest whole number, with halves going to the even
			// neighbour: 2.5 gives 2.0 and 3.5 gives 4.0.
			val = Math.rint(val);
		}
		if (isAbsolute(datatype)) {
			// Rounding happens first: "int abs" with -2.6 gives -3.0 and then 3.0.
			return Math.abs(val);
		}
		return val;
	}

	private static boolean isAbsolute(String datatype) {
		// Exact case-insensitive matches only, with no trimming.
		if (datatype.equalsIgnoreCase(FLOAT_ABS)
				||
				datatype.equalsIgnoreCase(INT_ABS)
				||
				datatype.equalsIgnoreCase(INT32_ABS)
				) {
					return true;
		}
		return false;
	}

	private static boolean isFloatingPoint(String datatype) {
		if (datatype.equalsIgnoreCase(DOUBLE)
				||
				datatype.equalsIgnoreCase(FLOAT)
				||
				datatype.equalsIgnoreCase(FLOAT_ABS)
				) {
			return true;
		}
		return false;
		}

	public static Double convertIntegerToDWord(Double val) {
		return OPCValue.convertFromSINT32(val);
	}

	public static Double convertShortToWord(Double val) {
		return OPCValue.convertFromSINT16(val);
	}

	public static Double convertTimestampToIECDate(Double val) {
		// Truncates the double to whole milliseconds before counting days.
		return (double) getIECDateFromTimestamp(val.longValue());
	}

	public static Double convertTimestampToIECTOD(Double val) {
		return (double) getIECTODFromTimestamp(val.longValue());
	}

	public static Double convertSByteToByte(Double val) {
		// Adds 256 to negative values: -1 gives 255 and -128 gives 128.
		return val < 0 ? val + 0x100 : val;
	}



}
