/*
 * Creates OPCValue objects stamped with a time given in milliseconds. An instance keeps one
 * millisecond timestamp, held in a public field that setTimestamp can change, and applies it to
 * every value it builds. The static methods take the time as an argument or read the current
 * clock. Each path goes through createOPCValue, which picks the value class from the Java type of
 * the input, and then through postProcess, which stores the time in seconds and rejects 0.
 */
package de.cyridex.opc;

import java.util.Collection;

public class OPCValueFactory {

    /**
     * Milliseconds since the epoch, applied to every value made by the instance methods.
     */
    public long timestamp;

    public static OPCValueFactory newFixesTimestampOPCValueFactory() {
        return new OPCValueFactory(System.currentTimeMillis());
    }

    public static OPCValueFactory newFixesTimestampOPCValueFactory(long timestampInMillis) {
        return new OPCValueFactory(timestampInMillis);
    }

    private OPCValueFactory(long timestampInMillis) {
        this.timestamp = timestampInMillis;
    }

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    public OPCValue newOPCValue() {
        return postProcess(new OPCValue());
    }

    public OPCValue newOPCValue(OPCTag tag) {
        return postProcess(new OPCValue(tag));
    }

    public OPCValue newOPCValue(OPCTag tag, Object value) {
        return postProcess(createOPCValue(tag, value));
    }

    public OPCValue newOPCValue(String tagId, Object value) {
        return postProcess(createOPCValue(tagId, value));
    }

    public static OPCValue newOPCValueWithTimestamp() {
        return postProcess(System.currentTimeMillis(), new OPCValue());
    }

    public static OPCValue newOPCValueWithTimestamp(OPCTag tag) {
        return postProcess(System.currentTimeMillis(), new OPCValue(tag));
    }

    public static OPCValue newOPCValueWithTimestamp(OPCTag tag, Object value) {
        return postProcess(System.currentTimeMillis(), createOPCValue(tag, value));
    }

    public static OPCValue newOPCValueWithTimestamp(String tagId, Object value) {
        return postProcess(System.currentTimeMillis(), createOPCValue(tagId, value));
    }

    public static OPCValue newOPCValue(long timestampInMillis, OPCTag tag) {
        return postProcess(timestampInMillis, new OPCValue(tag));
    }

    public static OPCValue newOPCValue(long timestampInMillis, OPCTag tag, Object value) {
        return postProcess(timestampInMillis, createOPCValue(tag, value));
    }

    public static OPCValue newOPCValue(long timestampInMillis, String tagId, Object value) {
        return postProcess(timestampInMillis, createOPCValue(tagId, value));
    }

    /**
     * Converts milliseconds to seconds, e.g. 1500 becomes 1.5. A timestamp of 0 is rejected with
     * IllegalArgumentException instead of being stored.
     */
    private static OPCValue postProcess(long timestamp, OPCValue opcValue) {
        if (timestamp != 0) {
            opcValue.setTimestamp(timestamp / 1000.0);
            return opcValue;
        } else {
            throw new IllegalArgumentException("Timestamp is 0");
        }
    }

    private OPCValue postProcess(OPCValue opcValue) {
        return postProcess(this.timestamp, opcValue);
    }

    /**
     * Any Number is stored through doubleValue, and a Boolean becomes 1 or 0. A Double[] produces
     * an OPCArrayValue and a byte[] an OPCBlockValue, while a null value returns null. Any other
     * type throws IllegalArgumentException.
     */
    private static OPCValue createOPCValue(String tagId, Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return new OPCValue(tagId, ((Number) value).doubleValue());
        } else if (value instanceof String) {
            return new OPCValue(tagId, (String) value);
        } else if (value instanceof Boolean) {
            return new OPCValue(tagId, (Boolean) value ? 1d : 0d);
        } else if (value instanceof Double[]) {
            return new OPCArrayValue(tagId, (Double[]) value);
        } else if (value instanceof byte[]) {
            return new OPCBlockValue(tagId, (byte[]) value);
        } else {
            throw new IllegalArgumentException("Type unhandled:" + value.getClass());
        }
    }

    /**
     * Unlike the tagId variant, this one accepts any Collection instead of Double[]; toArray(new
     * Double[0]) throws ArrayStoreException if an element is not a Double.
     */
    private static OPCValue createOPCValue(OPCTag tag, Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return new OPCValue(tag, ((Number) value).doubleValue());
        } else if (value instanceof String) {
            // With datatype "hex" in any letter case, the string is parsed in base 16, e.g. "1F"
            // gives 31, which is stored as a numeric value. A string that is not valid hex throws
            // NumberFormatException.
            if ("hex".equalsIgnoreCase(tag.getDatatype())) {
                // converting a hexbytestring represented as string to Integer
                return new OPCValue(tag, Integer.valueOf((String) value, 16));
            } else {
                return new OPCValue(tag, (String) value);
            }
        } else if (value instanceof Boolean) {
            return new OPCValue(tag, (Boolean) value ? 1d : 0d);
        } else if (value instanceof Collection) {
            return new OPCArrayValue(tag, ((Collection<?>) value).toArray(new Double[0]));
        } else if (value instanceof byte[]) {
            return new OPCBlockValue(tag, (byte[]) value);
        } else {
            throw new IllegalArgumentException("Type unhandled:" + value.getClass());
        }
    }
}
