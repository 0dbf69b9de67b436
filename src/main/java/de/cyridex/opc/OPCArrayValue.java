package de.cyridex.opc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.extern.slf4j.Slf4j;

@XmlRootElement(name="OPCValue")
/**
 * klasse fuer arrays
 */
@Slf4j
public class OPCArrayValue extends OPCValue {
	private static final long serialVersionUID = 1L;
	@XmlElement(name = "Value")	private Object[] arrayValue;
	
	/**
	 * Copies the list into a new Object[], so later changes to the list do not reach this value.
	 */
	public OPCArrayValue(final OPCTag t,final List<Object> values) {
		super(t);
		this.arrayValue = values.toArray();
	}

	public OPCArrayValue(final OPCTag t, final Collection<Double> values) {
		super(t);
		this.arrayValue = values.toArray();
	}
	
	/**
	 * Stores the caller's array itself, not a copy, so later writes to it show through here.
	 */
	public OPCArrayValue(final OPCTag t,final Double[] d) {
		super(t);
		this.arrayValue = d;
	}
	
	public OPCArrayValue() {	}
	
	public OPCArrayValue(final String tagid) {
		super(tagid);
	}
	
	public OPCArrayValue(final String tagid, final Double[] d) {
		super(tagid);
		this.arrayValue = d;
	}
	
	/**
	 * Reports 0 when no array has been set yet.
	 */
	@XmlAttribute(name="length")
	public int getLength() {
		if (this.arrayValue != null)
			return this.arrayValue.length;
		else
			return 0;
	}

	/**
	 * @return all values as doubles, or an empty list if any value is not a Double
	 */
	public ArrayList<Double> getValuesAsDouble() {
		ArrayList<Double> result = new ArrayList<Double>();
		if (this.arrayValue == null)
			return result;
		for (Object d : this.arrayValue) {
			if (d instanceof Double)
				result.add((Double)d);
			else
				return new ArrayList<Double> ();
		}
		return result;
	}
	
	/**
	 * @return all values as integers, or an empty list if any value is neither Double nor Integer
	 */
	public ArrayList<Integer> getValuesAsInteger() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		if (this.arrayValue == null)
			return result;
		for (Object d : this.arrayValue) {
			if (d instanceof Double)
				result.add( ((Double)d).intValue() );
			else if (d instanceof Integer)
				result.add( (Integer)d );
			else {
				log.warn("Unsupported Type " + d.getClass().getName() );
				return new ArrayList<Integer> ();
			}
		}
		return result;
	}
	
	public String [] getValuesAsString () {
		// Copied into a String[], so an Object[] that holds only strings works as well.
		return this.arrayValue == null ? null : Arrays.copyOf(this.arrayValue, this.arrayValue.length, String[].class);
	}

	/**
	 * allocates the array only if none is set yet
	 */
	public void setLength(final int length) {
		// Has no effect once an array exists, even if its length differs. A new array starts with
		// all elements null.
		if (this.arrayValue == null)
			this.arrayValue = new Object[length];
	}
	
	public void setValue(final Object [] d){
		this.arrayValue = d;
	}

	public void setValue(final Double [] d){
		this.arrayValue = d;
	}

	public void setValue(final Integer [] d){
		this.arrayValue = d;
	}

	public void setValue(final String [] d){
		this.arrayValue = d;
	}
	
}
