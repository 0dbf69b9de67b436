/*
 * Holds one reading for a tag: a numeric value, an optional string value, a type, a timestamp in
 * seconds as a double, a set of TagStatus flags and a Thresholds object. The boolean error,
 * warning and notify accessors read and write the ALARM, WARN and NOTIFY entries of the same
 * states set, so the flags and the set are one piece of data. The min and max alarm and warn
 * accessors delegate to the Thresholds object, keyed by ALARM or WARN. The static convert methods
 * turn values between signed and unsigned or raw-bit forms, and ordering looks at the timestamp
 * alone.
 */
package de.cyridex.opc;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class OPCValue implements Serializable, Comparable<OPCValue> {

    private static final long serialVersionUID = -6898977122782229366L;
    /**
     * SimpleDateFormat keeps mutable state while formatting, so each thread gets its own instance
     * from the ThreadLocal instead of sharing one.
     */
    private final static ThreadLocal<DateFormat> DF = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z"));
    public static final int MAX_STRINGVALUE_LEN = 20000;
    @JsonIgnore
    private final Set<TagStatus> states = new HashSet<>();
    @JsonIgnore
    private Thresholds thresholds = new Thresholds();
    private String type, stringvalue, tagid;
    /**
     * timestamp is in seconds with a fractional part: the factory divides milliseconds by 1000,
     * and getTimestampString multiplies by 1000 again.
     */
    private double timestamp, value;
    private String text;

    OPCValue() {
    }

    OPCValue(String tagId) {
        this();
        this.tagid = tagId;
    }

    OPCValue(String tagId, double val) {
        this(tagId);
        this.value = val;
    }

    OPCValue(String tagId, String val) {
        this(tagId);
        // A string reading keeps value at 0, and getValueToString prefers the string whenever one
        // is set.
        this.value = 0;
        this.stringvalue = val;
    }

    OPCValue(String tagId, String val, String type) {
        this(tagId, val);
        this.type = type;
    }

    OPCValue(OPCTag tag) {
        this();
        this.tagid = tag.getId();
        this.type = tag.getDatatype();
    }

    OPCValue(OPCTag tag, double value) {
        this(tag);
        this.value = value;
    }

    OPCValue(OPCTag tag, String value) {
        this(tag);
        this.stringvalue = value;
    }



    /**
     * Only the ALARM, WARN and NOTIFY flags are carried over, through the boolean setters, so
     * other states are not copied. The timestamp, text and thresholds are not copied either, and
     * thresholds keeps its fresh default.
     */
    OPCValue(OPCValue value) {
        this.type = value.type;
        this.setError(value.isError());
        this.setWarning(value.isWarning());
        this.setNotify(value.isNotify());
        this.tagid = value.tagid;
        this.value = value.value;
        this.stringvalue = value.stringvalue;
    }

    OPCValue(Thresholds thresholds, String type, String stringvalue,
             String tagid, double timestamp, double value, String text) {
        // Chaining to this(tagid) runs the field initializers before the explicit fields below
        // overwrite them, including thresholds, which may be replaced by null here.
        this(tagid);
        this.thresholds = thresholds;
        this.type = type;
        this.stringvalue = stringvalue;
        this.timestamp = timestamp;
        this.value = value;
        this.text = text;
    }

    //Getter / Setter -------------------------
    public String getTagid() {
        return tagid;
    }

    @XmlAttribute
    public void setTagid(String tagid) {
        this.tagid = tagid;
    }

    public double getTimestamp() {
        return timestamp;
    }

    @XmlAttribute
    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "{OPCValue: " + " TagID: " + getTagid() + "; timestamp: "
                + getTimestampString() + "; value: " + getValue() + "; stringValue: "
                + getStringvalue() + "}";
    }

    public String getTimestampString() {
        // Converts seconds to milliseconds, e.g. 1.5 gives 1500, and the long cast drops any
        // fraction of a millisecond.
        long t = (long) (this.timestamp * 1000d);
        return DF.get().format(new Date(t));
    }

    public String getType() {
        return type;
    }

    @XmlAttribute
    public void setType(String type) {
        this.type = type;
    }

    public String getStringvalue() {
        return stringvalue;
    }

    /**
     * The string value wins whenever it is non-null, even if value was set as well; with no
     * string, a value of 3 gives "3.0".
     */
    public String getValueToString() {
        if (stringvalue != null) {
            return stringvalue;
        } else {
            return String.valueOf(value);
        }
    }

    @XmlAttribute
    public void setStringvalue(String stringvalue) {
        this.stringvalue = stringvalue;
    }

    @XmlAttribute
    public void setValue(double d) {
        this.value = d;
    }

    //conversion methods for writing values
    public static double convertFromSINT32(double curval) {
        // Reads a signed 32-bit number as unsigned by adding 2^32, e.g. -1 becomes 4294967295.
        if (curval < 0.0) {
            return curval + 0x100000000L;
        } else {
            return curval;
        }
    }

    public static double convertToSINT32(double curval) {
        // Inverse of convertFromSINT32: values above Integer.MAX_VALUE up to and including 2^32
        // are shifted down, e.g. 4294967295 becomes -1. Smaller or larger values pass unchanged.
        if (curval > Integer.MAX_VALUE && curval <= 0x100000000L) {
            return curval - 0x100000000L;
        } else {
            return curval;
        }
    }

    public static double convertFromFloat(double curval) {
        // Returns the raw IEEE bits of the float as an unsigned 32-bit number, e.g. -1.0f has bits
        // 0xBF800000, which gives 3212836864 rather than a negative int.
        return Float.floatToIntBits((float) curval) & 0xFFFFFFFFL;        // needed to get positive values
    }

    public static double convertToFLOAT(double curval) {
        // Casting through long and then int keeps the low 32 bits, so 3212836864 becomes the int
        // -1082130432, which reads back as -1.0f.
        return Float.intBitsToFloat((int) (long) curval);
    }

    public static double convertFromSINT16(double curval) {
        if (curval < 0.0) {
            // 16-bit counterpart of convertFromSINT32: -1 becomes 65535.
            return curval + 0x10000;
        } else {
            return curval;
        }
    }

    public static double convertToSINT16(double curval) {
        // 65535 becomes -1; values outside (32767, 65536] are returned as they are.
        if (curval > Short.MAX_VALUE && curval <= 0x10000) {
            return curval - 0x10000;
        } else {
            return curval;
        }
    }

    public static double convertToSBYTE(double curval) {
        // 8-bit version: 255 becomes -1, and 128 becomes -128.
        if (curval > Byte.MAX_VALUE && curval <= 0x100) {
            return curval - 0x100;
        } else {
            return curval;
        }
    }

    @Override
    public OPCValue clone() {
        // Builds the copy with the copy constructor instead of Object.clone, so it inherits that
        // constructor's limits: no timestamp, text or thresholds.
        return new OPCValue(this);
    }

    @Override
    public int compareTo(OPCValue o) {
        // Only the timestamp is compared, so two values for different tags with the same timestamp
        // compare as 0.
        if (this.timestamp < o.getTimestamp()) {
            return -1;
        } else if (this.timestamp > o.getTimestamp()) {
            return 1;
        } else {
            return 0;
        }
    }

    public void addStates(Collection<TagStatus> states) {
        this.states.addAll(states);
    }

    public boolean hasState(TagStatus state) {
        return this.states != null && this.states.contains(state);
    }

    public boolean hasStateOrWorse(TagStatus state) {
        // True if any held state weighs at least as much as the given one, e.g. a set holding
        // ALARM (30) answers true for WARN (20).
        return this.states != null && this.states.stream().anyMatch(ts -> ts.isEqualOrWorseThan(state));
    }

    public void setState(TagStatus state, boolean on) {
        if (on) {
            setState(state);
        } else {
            unsetState(state);
        }
    }

    public void unsetState(TagStatus state) {
        this.states.remove(state);
    }

    public void setState(TagStatus state) {
        this.states.add(state);
    }

    public Set<TagStatus> getStates() {
        return states;
    }

    public boolean isNotify() {
        return hasState(TagStatus.NOTIFY);
    }

    @XmlAttribute
    public void setNotify(boolean notify) {
        setState(TagStatus.NOTIFY, notify);
    }

    public boolean isError() {
        return hasState(TagStatus.ALARM);
    }

    @XmlAttribute
    public void setError(boolean error) {
        setState(TagStatus.ALARM, error);
    }

    public boolean isWarning() {
        return hasState(TagStatus.WARN);
    }

    @XmlAttribute
    public void setWarning(boolean warning) {
        setState(TagStatus.WARN, warning);
    }

    private Thresholds getThresholds() {
        // thresholds can be null, for example after the full constructor is given null, so it is
        // created lazily under a lock on this object. The final read happens outside that lock.
        synchronized (this) {
            if (this.thresholds == null) {
                this.thresholds = new Thresholds();
            }
        }
        return this.thresholds;
    }

    @XmlAttribute(name = "minAlarm")
    public void setMinAlarm(Double minAlarm) {
        // Each threshold setter replaces the whole ALARM or WARN entry in Thresholds with a copy
        // that has the new bound.
        getThresholds().setMin(TagStatus.ALARM, minAlarm);
    }

    @XmlAttribute(name = "maxAlarm")
    public void setMaxAlarm(Double maxAlarm) {
        getThresholds().setMax(TagStatus.ALARM, maxAlarm);
    }

    @XmlAttribute(name = "minWarn")
    public void setMinWarn(Double minWarn) {
        getThresholds().setMin(TagStatus.WARN, minWarn);
    }

    @XmlAttribute(name = "maxWarn")
    public void setMaxWarn(Double maxWarn) {
        getThresholds().setMax(TagStatus.WARN, maxWarn);
    }

    public Double getMinAlarm() {
        return getThresholds().getMin(TagStatus.ALARM);
    }

    public Double getMaxAlarm() {
        return getThresholds().getMax(TagStatus.ALARM);
    }

    public Double getMinWarn() {
        return getThresholds().getMin(TagStatus.WARN);
    }

    public Double getMaxWarn() {
        return getThresholds().getMax(TagStatus.WARN);
    }

    public String getText() {
        return text;
    }

    @XmlAttribute(name = "text", required = false)
    public void setText(String text) {
        this.text = text;
    }
}
