/*
 * ServiceError subtype that takes a type string and passes it straight through.
 */
package de.cyridex.opc.errorreporting;

public class DeviceError extends ServiceError {

	public DeviceError(String type) {
		super(type);
	}

}
