/*
 * Keeps at most one ThresholdValues entry per TagStatus and judges a numeric value against them.
 * Each entry whose matches accepts the value contributes its status, and getWorstStateForValue
 * reduces those statuses by weight, with OK when none match. The setters read an entry through
 * get, which creates an empty one if it is absent, derive a changed copy with a with method, and
 * put it back.
 */
package de.cyridex.opc;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@XmlRootElement(name = "thresholds")
@XmlJavaTypeAdapter(ThresholdsTypeAdapter.class)
public class Thresholds implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "threshold")
    private Map<TagStatus, ThresholdValues> thresholds = new HashMap<>();

    public Thresholds() {
    }

    @JsonCreator
    public Thresholds(Map<String, Object> values) {
    }

    public void put(ThresholdValues values) {
        // put replaces any existing entry for the status, whereas merge below combines the two
        // with ThresholdValues.merge.
        this.thresholds.put(values.getStatus(), values);
    }

    public void merge(ThresholdValues values) {
        this.thresholds.merge(values.getStatus(), values, ThresholdValues::merge);
    }

    public Map<TagStatus, ThresholdValues> getThresholdValueMap() {
        // The view is read-only but not a copy, so it reflects later changes to this object.
        return Collections.unmodifiableMap(this.thresholds);
    }

    public TagStatus getWorstStateForValue(double value) {
        // For example, a value matched by both the WARN and ALARM entries gives ALARM, and a value
        // matched by no entry gives OK.
        return matchingStatesStream(value).max(TagStatus.comparator()).orElse(TagStatus.OK);
    }

    public Set<TagStatus> getAllStatesForValue(double value) {
        return matchingStatesStream(value).collect(Collectors.toSet());
    }

    public ThresholdValues get(TagStatus state) {
        // computeIfAbsent stores the empty entry in the map, so even the getters add entries for
        // statuses that had none. toSerialized leaves out these empty entries again.
        return this.thresholds.computeIfAbsent(state, ThresholdValues::emptyForStatus);
    }

    public void setValue(TagStatus state, Double value) {
        ThresholdValues values = get(state).withValue(value);
        this.thresholds.put(state, values);
    }

    public void setMin(TagStatus state, Double value) {
        ThresholdValues values = get(state).withMin(value);
        this.thresholds.put(state, values);
    }

    public void setMax(TagStatus state, Double value) {
        ThresholdValues values = get(state).withMax(value);
        this.thresholds.put(state, values);
    }

    public void putAll(Thresholds other) {
        // Replaces entries status by status, keeping no part of an existing entry; mergeAll
        // combines them instead.
        this.thresholds.putAll(other.thresholds);
    }

    public Double getMax(TagStatus state) {
        return get(state).getMax();
    }

    public Double getMin(TagStatus state) {
        return get(state).getMin();
    }

    public Double getIst(TagStatus state) {
        return get(state).getValue();
    }

    public void mergeAll(Thresholds other) {
        other.thresholds.values().forEach(this::merge);
    }

    private Stream<TagStatus> matchingStatesStream(double value) {
        return this.thresholds.values().stream()
                .filter(t -> t.matches(value))
                .map(ThresholdValues::getStatus);
    }

    @Override
    public Thresholds clone() {
        Thresholds ret = new Thresholds();
        // Shallow copy: the new map holds the same ThresholdValues instances as this one.
        ret.thresholds.putAll(this.thresholds);
        return ret;
    }

}
