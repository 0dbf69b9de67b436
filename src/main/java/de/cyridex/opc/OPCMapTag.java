package de.cyridex.opc;

public class OPCMapTag extends OPCTag {

	private static final long serialVersionUID = 5389296493221015508L;


	private String datatype;

	/**
	 * @return the datatype
	 */
	@Override
	public String getDatatype() {
		// An unset datatype reports "Word", which matches WORD because the type checks ignore
		// case.
		if (datatype==null) return "Word";
		return datatype;
	}

	/**
	 * @param datatype the datatype to set
	 */
	@Override
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	/**
	 * @param datatypeLen the datatypeLen to set
	 */
	public void setDatatypeLen(int datatypeLen) {
		this.datatypeLen = datatypeLen;
	}

	private int timeStep;
	private int datatypeLen;

	/**
	 * @param var
	 */
	public OPCMapTag(String var) {
		super(var);
	}

	/**
	 * @param kennung
	 * @param anlage
	 * @param varname
	 * @param id
	 */
	public OPCMapTag(String kennung, String anlage, String varname, String id) {
		super(kennung, anlage, varname, id);
	}

	/**
	 * @return the timeStep
	 */
	public int getTimeStep() {
		return timeStep;
	}

	/**
	 * @param step the timeStep to set
	 */
	public void setTimeStep(int step) {
		this.timeStep = step;
	}



	/**
	 * @return the datatypeLen
	 */
	public int getDatatypeLen() {
		// An unset length of 0 reads as 2, the byte length of a word.
		if (datatypeLen==0) return 2;
		return datatypeLen;
	}




}
