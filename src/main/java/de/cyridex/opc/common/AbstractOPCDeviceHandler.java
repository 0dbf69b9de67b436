/*
 * Manages one TCP socket to a device. connect opens the socket with 5-second connect and read
 * timeouts and then calls the subclass's openDevice; disconnect calls closeDevice before closing
 * the streams and the socket. Subclasses exchange bytes through socketIn and socketOut, and
 * readSafe locks on the handler and applies a per-call read timeout. host and port are kept so
 * reconnect can reopen the same endpoint after a 5-second pause.
 */
package de.cyridex.opc.common;

import de.cyridex.opc.device.exception.DeviceException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOPCDeviceHandler
{

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractOPCDeviceHandler.class);

	protected OutputStream socketOut;

	protected InputStream socketIn;

	@Getter
	@Setter
	protected int readTimeouts = 0;

	@Getter
	@Setter
	protected int port;

	@Getter
	@Setter
	protected String host;

	protected Socket socket;

	protected boolean connected;

	/**
	 * Closes the input stream, then the output stream, then the socket; if any close throws, false
	 * is returned and the fields keep their references.
	 */
	public boolean closePort()
	{
		try
		{
			if (socketIn != null)
			{
				socketIn.close();
			}
			if (socketOut != null)
			{
				socketOut.close();
			}
			if (socket != null)
			{
				socket.close();
			}
			socket = null;
			socketIn = null;
			socketOut = null;
			return true;
		}
		catch (final Exception e)
		{
			LOGGER.error(e.getLocalizedMessage(), e);
			return false;
		}
	}


	public boolean openPort(final String host, final int port) throws DeviceException
	{
		this.port = port;
		this.host = host;
		return openPort();
	}


	/**
	 * Closes any existing socket first, so calling this twice does not leave the old connection
	 * open. On IOException the partial socket is closed and the error is rethrown as
	 * DeviceException, so a normal return is always true.
	 */
	public boolean openPort() throws DeviceException
	{
		if (socket != null)
		{
			closePort();
		}
		socket = null;
		try
		{
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 5000);
			socket.setSoTimeout(5000);
			socketIn = socket.getInputStream();
			socketOut = socket.getOutputStream();
			return true;
		}
		catch (final IOException e)
		{
			LOGGER.error("error opening Port", e);
			if (socket != null)
			{
				closePort();
			}
			socket = null;
			throw new DeviceException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * opens the device after the port has been opened
	 *
	 * @return true on success
	 */
	protected abstract boolean openDevice() throws DeviceException;


	/**
	 * send close
	 *
	 * @return true on success
	 */
	protected abstract boolean closeDevice();


	public void sleep(final long millies)
	{
		try
		{
			Thread.sleep(millies);
		}
		catch (final Exception e)
		{
			LOGGER.error(e.getLocalizedMessage(), e);
		}
	}


	/**
	 * @param binstr bytes to convert
	 * @param noWhiteSpaces if false, bytes are separated by a space
	 * @return lower case hex string
	 */
	protected String binToHex(final byte[] binstr, final boolean noWhiteSpaces)
	{
		// Integer.toHexString sign-extends negative bytes, so only the last two digits are kept,
		// and single digits get a leading zero; {5, -128} gives "05 80".
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < binstr.length; i++)
		{
			String byteString = Integer.toHexString(binstr[i]);
			if (byteString.length() > 2)
			{
				byteString = byteString.substring(byteString.length() - 2);
			}
			if (i > 0 && !noWhiteSpaces)
			{
				sb.append(' ');
			}
			if (byteString.length() < 2)
			{
				sb.append('0');
			}
			sb.append(byteString);
		}
		return sb.toString().toLowerCase();
	}


	public byte[] readSafe(final int cntBytes) throws DeviceException
	{
		return readSafe(cntBytes, readTimeouts);
	}


	/**
	 * Makes only one read call: if it returns fewer than cntBytes, null is returned even though
	 * more bytes may follow. Null is also returned when not connected. The timeout set here stays
	 * on the socket for later reads.
	 */
	public byte[] readSafe(final int cntBytes, final int timeout) throws DeviceException
	{
		synchronized (this)
		{
			try
			{
				if (socket == null)
				{
					LOGGER.error("calling readSafe but not connected");
					return null;
				}
				final byte[] buf = new byte[cntBytes];
				this.socket.setSoTimeout(timeout);
				final int readcount = this.socketIn.read(buf, 0, cntBytes);
				if (readcount >= cntBytes)
				{
					return buf;
				}
				LOGGER.error("readcount < cntBytes");
			}
			catch (final Exception e)
			{
				throw new DeviceException(e);
			}
		}
		return null;
	}


	public void reconnect() throws DeviceException
	{
		disconnect();
		sleep(5000);
		connect(host, port);
	}


	/**
	 * call this method for connecting device
	 */
	public boolean connect(final String host, final int port) throws DeviceException
	{
		// connected becomes true only when both the port and openDevice succeed; if openDevice
		// refuses, the port is closed again.
		this.host = host;
		this.port = port;
		LOGGER.debug("open Port...");
		if (openPort(host, port))
		{
			LOGGER.debug("openDevice....");
			if (openDevice())
			{
				LOGGER.debug("ok, connected");
				connected = true;
			}
			else
			{
				LOGGER.error("openDevice failed");
				connected = false;
				closePort();
			}
		}
		else
		{
			LOGGER.warn("openPort failed ");
		}
		return connected;
	}


	/**
	 * call this method for disconnecting device
	 */
	public boolean disconnect()
	{
		// The port is closed even when the device refuses to close.
		final boolean deviceClosed = closeDevice();
		connected = false;
		return closePort() && deviceClosed;
	}


	/**
	 * this method checks if host can be reached
	 *
	 * @return always true by default
	 */
	public boolean isReachable()
	{
		return true;
	}

}
