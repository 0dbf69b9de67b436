/*
 * Shared error-type strings, each equal to its constant's name.
 */
package de.cyridex.opc.errorreporting;

public interface ErrorConst {

	public static final String DEVICE_UNREACHABLE  = "DEVICE_UNREACHABLE";
	public static final String UNKNOWN_VARIABLE    = "UNKNOWN_VARIABLE";

}
