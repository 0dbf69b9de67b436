/*
 * Extends OPCTag with a data type name, its length and a time step; the type and length getters
 * fall back to defaults when unset.
 */
package de.cyridex.opc;

public class OPCBlockTag extends OPCTag {
	private static final long serialVersionUID = 5389296493221015508L;
	private String datatype;
	private int datatypeLen;
	private int timeStep;

	public String getDatatype() {
		// A null type reads as "Word", so callers get a name even when none was set.
		if (this.datatype == null)
			return "Word";
		else return this.datatype;
	}
	
	public int getDatatypeLen() {
		// Zero counts as unset and reads as 2, so a length of 0 cannot be read back.
		if (this.datatypeLen == 0)
			return 2;
		else return this.datatypeLen;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public void setDatatypeLen(int datatypeLen) {
		this.datatypeLen = datatypeLen;
	}

	/**
	 * @param tagName
	 */
	public OPCBlockTag(final String tagName) {
		super(tagName);
	}
	/**
	 * @param kennung
	 * @param anlage
	 * @param tagName
	 * @param tagfunction
	 */
	public OPCBlockTag(final String kennung, final String anlage,final String tagName,final String tagfunction) {
		super(kennung, anlage, tagName, tagfunction);
	}
	
	public int getTimeStep()
	{
		// Unlike the other fields, this has no fallback and reads 0 when never set.
		return this.timeStep;
	}
	
	public void setTimeStep(int step)
	{
		this.timeStep = step;
	}
}
