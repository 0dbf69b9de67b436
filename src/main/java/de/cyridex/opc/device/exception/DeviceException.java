package de.cyridex.opc.device.exception;

/**
 * Checked exception for failures talking to a device; carries a cause.
 */
public class DeviceException extends Exception {
	private static final long serialVersionUID = -3894619318316072745L;

	public DeviceException(String descr, Throwable thr) {
		super(descr, thr);
	}

	public DeviceException(Throwable thr) {
		super(thr);
	}
}
