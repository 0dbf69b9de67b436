package de.cyridex.opc;

import java.io.Serializable;

import lombok.Value;
import lombok.With;

/**
 * The limits of one TagStatus: a value below min, above max or equal to value matches. Unset
 * limits are null and never match.
 */
@Value
public class ThresholdValues implements Serializable {

    private static final long serialVersionUID = 1L;

    TagStatus status;
    @With
    Double min;
    @With
    Double max;
    @With
    Double value;

    public static ThresholdValues emptyForStatus(TagStatus status) {
        return new ThresholdValues(status, null, null, null);
    }

    public boolean isEmpty() {
        return min == null && max == null && value == null;
    }

    /**
     * Each limit other sets replaces this one's; where other is null, this one's is kept.
     */
    public ThresholdValues merge(ThresholdValues other) {
        return new ThresholdValues(status,
                other.min != null ? other.min : min,
                other.max != null ? other.max : max,
                other.value != null ? other.value : value);
    }

    public boolean matches(double v) {
        return (min != null && v < min) || (max != null && v > max) || (value != null && v == value);
    }
}
