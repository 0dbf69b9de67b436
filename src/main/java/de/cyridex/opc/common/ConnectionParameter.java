package de.cyridex.opc.common;

import lombok.Getter;

/**
 * A connection parameter a device declares: its name and an optional default value, which
 * AbstractOPCDevice.getParameter falls back to.
 */
@Getter
public class ConnectionParameter
{

	private final String name;

	private final String defValue;


	public ConnectionParameter(final String name)
	{
		this(name, null);
	}


	public ConnectionParameter(final String name, final String defValue)
	{
		this.name = name;
		this.defValue = defValue;
	}
}
