/*
 * Declares one operation that copies a file from a source to a destination.
 */
package de.cyridex.opc.common;

import de.cyridex.opc.OPCException;

import java.io.IOException;

public interface FileTransferInterface
{
	public void uploadFile(String source, String destination) throws IOException, OPCException;
}
