/*
 * Converts Thresholds to and from a flat XML form for JAXB: a list of entries, each carrying the
 * state, min, max and value as attributes. Marshalling writes only the non-empty entries of the
 * threshold map. Unmarshalling rebuilds each entry and stores it with put, so a later entry for
 * the same state replaces an earlier one.
 */
package de.cyridex.opc;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ThresholdsTypeAdapter extends XmlAdapter<ThresholdsTypeAdapter.ThresholdsSerialized, Thresholds> {

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ThresholdValuesSerialized {

        @XmlAttribute
        TagStatus state;
        @XmlAttribute
        Double min;
        @XmlAttribute
        Double max;
        @XmlAttribute
        Double value;

        public ThresholdValuesSerialized() {
        }

        public ThresholdValuesSerialized(TagStatus state, Double min, Double max, Double value) {
            this.state = state;
            this.min = min;
            this.max = max;
            this.value = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class ThresholdsSerialized {
        List<ThresholdValuesSerialized> values;
    }

    @Override
    public Thresholds unmarshal(ThresholdsTypeAdapter.ThresholdsSerialized serialized) throws Exception {
        return fromSerialized(serialized);
    }

    @Override
    public ThresholdsSerialized marshal(Thresholds thresholds) throws Exception {
        return toSerialized(thresholds);
    }

    public static Thresholds fromSerialized(ThresholdsSerialized serialized) {
        Thresholds ret = new Thresholds();
        // JAXB leaves the list null when no values were written.
        if (serialized.values == null) {
            return ret;
        }
        serialized.values
                .stream()
                .map(val -> new ThresholdValues(val.state, val.min, val.max, val.value))
                .forEach(ret::put);
        return ret;
    }

    public static ThresholdsSerialized toSerialized(Thresholds thresholds) {
        List<ThresholdValuesSerialized> list = thresholds
                .getThresholdValueMap()
                .values()
                .stream()
                .filter(t -> !t.isEmpty())
                .map(val -> new ThresholdValuesSerialized(val.getStatus(), val.getMin(), val.getMax(), val.getValue()))
                .collect(Collectors.toList());
        ThresholdsSerialized thresholdsSerialized = new ThresholdsSerialized();
        thresholdsSerialized.values = list;
        return thresholdsSerialized;
    }
}
