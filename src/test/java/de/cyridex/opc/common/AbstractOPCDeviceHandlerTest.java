/*
 * Exercises AbstractOPCDeviceHandler over a real loopback socket: connect opens the port and then
 * calls openDevice, readSafe returns whole replies or null, binToHex formats bytes, and disconnect
 * drops the socket even when closeDevice reports failure.
 */
package de.cyridex.opc.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cyridex.opc.device.exception.DeviceException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class AbstractOPCDeviceHandlerTest
{

	/**
	 * Greets the device with one byte once the port is open.
	 */
	private static class Handler extends AbstractOPCDeviceHandler
	{
		/**
		 * What closeDevice reports; disconnect passes it on as its own result.
		 */
		private boolean closes = true;


		@Override
		protected boolean openDevice() throws DeviceException
		{
			try
			{
				// socketOut is already open when openDevice runs, so this byte is the first thing
				// the peer reads.
				socketOut.write(0x42);
				return true;
			}
			catch (final IOException e)
			{
				throw new DeviceException(e);
			}
		}


		@Override
		protected boolean closeDevice()
		{
			return closes;
		}
	}


	@Test
	void connectOpensTheDeviceAndReadsWholeReplies() throws Exception
	{
		final Handler handler = new Handler();
		// Port 0 picks a free port, and the backlog of 1 lets connect complete before accept is
		// called.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			assertTrue(handler.connect("127.0.0.1", server.getLocalPort()));
			try (Socket peer = server.accept())
			{
				assertEquals(0x42, peer.getInputStream().read());
				final OutputStream out = peer.getOutputStream();
				out.write(new byte[] { 1, (byte) 0xab, 3 });
				// Three bytes were sent and three requested, so the whole reply comes back.
				assertArrayEquals(new byte[] { 1, (byte) 0xab, 3 }, handler.readSafe(3, 2000));
				out.write(9);
				// Only one of the two requested bytes arrives within 2000 ms, so readSafe returns
				// null rather than a partial array.
				assertNull(handler.readSafe(2, 2000));
			}
			// false separates the hex pairs with a space; true writes them together.
			assertEquals("01 ab", handler.binToHex(new byte[] { 1, (byte) 0xab }, false));
			assertEquals("01ab", handler.binToHex(new byte[] { 1, (byte) 0xab }, true));
			assertTrue(handler.disconnect());
			// After disconnect there is no stream left to read, so readSafe yields null.
			assertNull(handler.readSafe(1));
		}
	}


	@Test
	void disconnectClosesThePortWhenTheDeviceDoesNotClose() throws Exception
	{
		final Handler handler = new Handler();
		handler.closes = false;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			handler.connect("127.0.0.1", server.getLocalPort());
			assertFalse(handler.disconnect());
			assertFalse(handler.connected);
			assertNull(handler.socket);
		}
	}


	@Test
	void connectToAClosedPortThrowsDeviceException() throws IOException
	{
		// The server is closed before connecting, so nothing listens on the port and connect must
		// fail with DeviceException.
		final int port;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = server.getLocalPort();
		}
		assertThrows(DeviceException.class, () -> new Handler().connect("127.0.0.1", port));
	}
}
