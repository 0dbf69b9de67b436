package de.cyridex.opc;

import java.io.Serializable;

/**
 * Holds one flagged reading per service and tag. The error, warning and notify flags start false
 * because the constructor never sets them.
 */
public class ErrorEntry implements Serializable {
	/**
	 * Instances are Serializable with a fixed ID, so adding or removing fields changes what older
	 * serialized copies can be read into.
	 */
	private static final long serialVersionUID = -2303356548474429481L;
	private String tagid;
	private boolean error;
	private String serviceName;
	private double value;
	private boolean warning;
	private boolean notify;
	
	
	public ErrorEntry(String serviceName, String tagid, double value) {
		this.tagid = tagid;
		this.serviceName = serviceName;
		this.value = value;
	}
		
	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}
	
	/**
	 * @param value the value to set
	 */
	public void setValue(double value) {
		this.value = value;
	}

	/**
	 * @return the warning
	 */
	public boolean isWarning() {
		return warning;
	}

	/**
	 * @param warning the warning to set
	 */
	public void setWarning(boolean warning) {
		this.warning = warning;
	}

	/**
	 * @return the notify
	 */
	public boolean isNotify() {
		return notify;
	}

	/**
	 * @param notify the notify to set
	 */
	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	/**
	 * @return the tagid
	 */
	public String getTagid() {
		return tagid;
	}
	
	/**
	 * @param tagid the tagid to set
	 */
	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	/**
	 * @return the error
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * @param error the error to set
	 */
	public void setError(boolean error) {
		this.error = error;
	}

	/**
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * @return the serviceName
	 */
	public String getServiceName() {
		return serviceName;
	}
}
