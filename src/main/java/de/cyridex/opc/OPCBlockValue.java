/*
 * Carries a raw byte array as an OPCValue, with the inherited numeric value fixed at 0.0 by both
 * public constructors.
 */
package de.cyridex.opc;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OPCBlockValue extends OPCValue {
	private static final long serialVersionUID = 7992135361475709210L;
	private static final Logger LOGGER = LoggerFactory.getLogger(OPCBlockValue.class); 
	private byte[] blockvalue;
	
	public OPCBlockValue(final String tagid,final byte[] val) {
		super(tagid);
		this.setValue(0.0);
		// The array is stored by reference, so later changes by the caller show through
		// getBlockValue.
		this.blockvalue = val;
	}
	
	public OPCBlockValue(final OPCTag tag,final byte[] val) {
		super(tag);
		this.setValue(0.0);
		this.blockvalue = val;
	}

	/**
	 * Copies as OPCValue's copy constructor does and shares the bytes.
	 */
	private OPCBlockValue(final OPCBlockValue value) {
		super(value);
		// The clone shares this array, so writing bytes through either instance changes both.
		this.blockvalue = value.blockvalue;
	}
	
	public double getValue() {
		// Logs on every call, then returns the inherited number, which the public constructors set
		// to 0.0.
		LOGGER.warn("WARNING: this is a OPCBlockValue. Please use getBlockValue() instead of getValue()");
		return super.getValue();
	}
	
	public byte[] getBlockValue()
	{
		return this.blockvalue;
	}

	@Override
	public OPCBlockValue clone() {
		return new OPCBlockValue(this);
	}

	@Override
	public String toString() {
		return "OPCBlockTag: " + Arrays.toString(this.blockvalue);
	}

}
