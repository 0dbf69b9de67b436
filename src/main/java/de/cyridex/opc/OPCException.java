/*
 * Checked exception that can carry the OPCInterface involved in the failure, supplied through a
 * constructor or the setter.
 */
package de.cyridex.opc;

import de.cyridex.opc.common.OPCInterface;

public class OPCException extends Exception {

	/**
	 * Null unless given to a constructor or setIface.
	 */
	OPCInterface iface;
	private static final long serialVersionUID = -2231521414132371628L;




	public OPCInterface getIface() {
		return iface;
	}

	public void setIface(OPCInterface iface) {
		this.iface = iface;
	}


	/**
	 * @param message
	 */
	public OPCException(String message) {
		super(message);
	}

	public OPCException(String message, OPCInterface iface) {
		super(message);
		this.iface = iface;
	}

	public OPCException(Throwable cause, OPCInterface iface) {
		super(cause);
		this.iface = iface;
	}




	/**
	 * @param message
	 * @param cause
	 */
	public OPCException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 */
	public OPCException(Throwable cause) {
		// Takes the message from the cause, so a null cause throws NullPointerException.
		this(cause.getMessage(), cause);
	}

}
