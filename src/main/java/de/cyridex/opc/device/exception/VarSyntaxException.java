/*
 * Checked exception for variable syntax problems, built from a message, a cause, or both.
 */
package de.cyridex.opc.device.exception;

public class VarSyntaxException extends Exception {
	private static final long serialVersionUID = 5759399260535410165L;

	public VarSyntaxException(String descr) {
		super(descr);
	}
	
	public VarSyntaxException(String descr, Throwable thr) {
		super(descr, thr);
	}
	
	public VarSyntaxException(Throwable thr) {
		super(thr);
	}
}
