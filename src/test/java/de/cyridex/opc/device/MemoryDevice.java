/*
 * Implements only the driver hooks of AbstractOPCDevice over a map, so tests exercise the base
 * class's tag handling, conversion and parameter parsing without real hardware. Tests fill and
 * inspect table directly, and reads stamp every value with a fixed 1000 ms.
 */
package de.cyridex.opc.device;

import de.cyridex.opc.OPCTag;
import de.cyridex.opc.OPCValue;
import de.cyridex.opc.OPCValueFactory;
import de.cyridex.opc.common.AbstractOPCDevice;
import de.cyridex.opc.common.ConnectionParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Test driver on an in-memory variable table. A varname missing from the table fails the read and
 * the validation; one mapped to null reads as no value.
 */
public class MemoryDevice extends AbstractOPCDevice
{

	/**
	 * Keyed by varname; values are any object OPCValueFactory accepts, and writes store doubles.
	 */
	public final Map<String, Object> table = new HashMap<>();

	private boolean connected;


	@Override
	public ConnectionParameter[] getConnectParameters()
	{
		// port defaults to 502; host and debug have no default.
		return new ConnectionParameter[] { new ConnectionParameter("host"), new ConnectionParameter("port", "502"),
				new ConnectionParameter("debug") };
	}


	@Override
	public void connect(final String conObject)
	{
		// Only parses the connection string into parameters; no link is opened.
		setParamString(conObject);
		connected = true;
	}


	@Override
	public void disconnect()
	{
		connected = false;
	}


	@Override
	public boolean isConnected()
	{
		return connected;
	}


	@Override
	public boolean validateTag(final OPCTag tag)
	{
		// Uses containsKey, so a varname mapped to null still validates.
		return table.containsKey(tag.getVarname());
	}


	@Override
	public OPCValue read(final OPCTag tag)
	{
		if (!validateTag(tag))
		{
			throw new IllegalArgumentException("no such variable");
		}
		final Object raw = table.get(tag.getVarname());
		// The fixed 1000 ms stamp keeps read values comparable across tests.
		return raw == null ? null : OPCValueFactory.newOPCValue(1000L, tag, raw);
	}


	@Override
	public void write(final OPCTag tag, final double value)
	{
		table.put(tag.getVarname(), value);
	}


	@Override
	public void write(final OPCTag tag, final OPCValue value)
	{
		// Only the numeric value is written; timestamp and flags are dropped.
		write(tag, value.getValue());
	}
}
