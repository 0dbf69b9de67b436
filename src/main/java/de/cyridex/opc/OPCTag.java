/*
 * Describes one OPC variable, covering its identity, naming, event settings, scaling values and
 * alarm, warn and notify thresholds, for XML and JSON binding, with Lombok @Data generating the
 * remaining accessors. Identity rests on the id string alone: equals, hashCode and the duplicate
 * check in addTag all compare ids, so tags with equal ids count as the same regardless of their
 * other fields. Constructors that take no id draw a negative one from a shared static counter. The
 * threshold accessors delegate to a Thresholds object keyed by TagStatus, which is guarded so that
 * it is never null.
 */
package de.cyridex.opc;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlRootElement
public class OPCTag implements Serializable {

  private static final long serialVersionUID = -6339846621359418004L;
  /**
   * Hidden from JSON as a nested object; its values are reached through the flat alarm, warn and
   * notify accessors below.
   */
  @JsonIgnore
  private Thresholds thresholds = new Thresholds();

  private String id;
  private int taggroupId;
  private String varname;
  private String kennung;
  private String name;
  private int anlageId;
  private String anlage;
  private List<String> eventServices;
  private List<OPCTag> tags;
  private int eventType;
  private boolean eventTag;
  private Double eventTagValue;
  private Integer eventTagMask;
  private int numElements;
  private boolean writable;
  private double offset;
  private double teiler;
  private String errorMessage;
  private boolean error;
  private String convertToDatatype;
  private String datatype;
  private String unit;
  private boolean typeVisu;
  private boolean typeControl;
  private Long dbID;
  private String actionBit;
  /**
   * Shared by all instances and changed only by generateId under the class lock.
   */
  private static long autoIdx;

  public OPCTag() {
    // The first generated id in a JVM is "-1", because the counter starts at zero.
    this.id = String.valueOf(generateId());
  }

  public void addTag(final OPCTag tag) {
    // Child tags are created lazily and duplicates are checked with equals, so adding a tag whose
    // id is already present is ignored. contains makes this check a linear scan.
    if (this.tags == null) {
      this.tags = new ArrayList<>();
    }
    if (!this.tags.contains(tag)) {
      this.tags.add(tag);
    }
  }

  /**
   * A null kennung or varname becomes an empty string and any other value is trimmed, while id and
   * anlage are stored exactly as given.
   */
  public OPCTag(String kennung, String anlage, String varname, String id) {
    this.kennung = kennung != null ?
                   kennung.trim() :
                   "";
    this.varname = varname != null ?
                   varname.trim() :
                   "";
    this.id = id;
    this.anlage = anlage;
  }

  /**
   * Uses var as both kennung and varname, with anlage left null and a generated id.
   */
  public OPCTag(String var) {
    this(var, null, var, String.valueOf(generateId()));
  }

  public OPCTag(String kennung, String varname) {
    this.kennung = kennung != null ?
                   kennung.trim() :
                   "";
    this.varname = varname != null ?
                   varname.trim() :
                   "";
    this.id = String.valueOf(generateId());
  }

  public OPCTag(Integer id, String kennung, String varname) {
    // id must be non-null, since toString is called on it.
    this.id = id.toString();
    this.kennung = kennung != null ?
                   kennung.trim() :
                   "";
    this.varname = varname != null ?
                   varname.trim() :
                   "";
  }

  public OPCTag(Integer id, String kennung, String varname, String datatype) {
    this.id = id.toString();
    this.kennung = kennung != null ?
                   kennung.trim() :
                   "";
    this.varname = varname != null ?
                   varname.trim() :
                   "";
    this.datatype = datatype;
  }

  public OPCTag(String kennung, String varname, String datatype) {
    this.id = String.valueOf(generateId());
    this.kennung = kennung != null ?
                   kennung.trim() :
                   "";
    this.varname = varname != null ?
                   varname.trim() :
                   "";
    this.datatype = datatype;
  }

  public String getId() {
    return this.id;
  }

  private static synchronized long generateId() {
    // Pre-decrementing from zero yields -1, -2 and so on. Because the method is static and
    // synchronized, concurrent constructors never receive the same value.
    return --autoIdx;
  }

  @JsonIgnore
  public int getIntId() {
    return Integer.parseInt(this.getId());
  }

  @JsonIgnore
  public String getTypes() {
    String types = "";
    if (isTypeControl()) {
      types = types + ",TAG";
    }
    if (isTypeVisu()) {
      types = types + ",VISU";
    }
    if (types.isEmpty()) {
      return types;
    }
    return types.substring(1);
  }

  public boolean equals(final Object o) {
    // Requires exactly the same class, not a subclass, and compares only ids. hashCode also uses
    // only the id, which keeps the two consistent for hash collections.
    if (o == null || o.getClass() != getClass()) {
      return false;
    }
    OPCTag tag = (OPCTag) o;
    return tag.id.equals(this.id);
  }

  public int hashCode() {
    return this.id.hashCode();
  }

  public Thresholds getThresholds() {
    // Recreates thresholds if a setter or deserialization left it null. The check runs under the
    // instance lock so that two threads cannot each install a different object.
    synchronized (this) {
      if (this.thresholds == null) {
        this.thresholds = new Thresholds();
      }
    }
    return this.thresholds;
  }

  /**
   * Each threshold setter writes one bound for one TagStatus level into the shared Thresholds
   * object, and each getter below reads it back through get(level).
   */
  public void setAlarmMin(final Double value) {
    getThresholds().setMin(TagStatus.ALARM, value);
  }

  public void setAlarmMax(final Double value) {
    getThresholds().setMax(TagStatus.ALARM, value);
  }

  public void setAlarmValue(final Double value) {
    getThresholds().setValue(TagStatus.ALARM, value);
  }

  public void setWarnMin(final Double value) {
    getThresholds().setMin(TagStatus.WARN, value);
  }

  public void setWarnMax(final Double value) {
    getThresholds().setMax(TagStatus.WARN, value);
  }

  public void setWarnValue(final Double value) {
    getThresholds().setValue(TagStatus.WARN, value);
  }

  public void setNotifyMin(final Double value) {
    getThresholds().setMin(TagStatus.NOTIFY, value);
  }

  public void setNotifyMax(final Double value) {
    getThresholds().setMax(TagStatus.NOTIFY, value);
  }

  public void setNotifyValue(final Double value) {
    getThresholds().setValue(TagStatus.NOTIFY, value);
  }

  public Double getAlarmMin() {
    return getThresholds().get(TagStatus.ALARM).getMin();
  }

  public Double getAlarmMax() {
    return getThresholds().get(TagStatus.ALARM).getMax();
  }

  public Double getAlarmValue() {
    return getThresholds().get(TagStatus.ALARM).getValue();
  }

  public Double getWarnMin() {
    return getThresholds().get(TagStatus.WARN).getMin();
  }

  public Double getWarnMax() {
    return getThresholds().get(TagStatus.WARN).getMax();
  }

  public Double getWarnValue() {
    return getThresholds().get(TagStatus.WARN).getValue();
  }

  public Double getNotifyMin() {
    return getThresholds().get(TagStatus.NOTIFY).getMin();
  }

  public Double getNotifyMax() {
    return getThresholds().get(TagStatus.NOTIFY).getMax();
  }

  public Double getNotifyValue() {
    return getThresholds().get(TagStatus.NOTIFY).getValue();
  }
}
