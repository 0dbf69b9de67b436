/*
 * Checks that OPCInterfaceDelegator forwards reads and writes to the interface made by
 * createInterfaceAndConnect, and that connecting again disconnects the old delegate and starts a
 * fresh one without tags.
 */
package de.cyridex.opc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cyridex.opc.OPCException;
import de.cyridex.opc.OPCTag;
import de.cyridex.opc.device.MemoryDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OPCInterfaceDelegatorTest
{

	@Test
	void connectKeepsTheDelegateAndReconnectDisconnectsTheOldOne() throws OPCException
	{
		final List<MemoryDevice> made = new ArrayList<>();
		// Each connect builds and records a new MemoryDevice, so the test can inspect the delegate
		// directly.
		final OPCInterfaceDelegator delegator = new OPCInterfaceDelegator()
		{
			@Override
			protected OPCInterface createInterfaceAndConnect(final String conObject)
			{
				final MemoryDevice device = new MemoryDevice();
				device.connect(conObject);
				made.add(device);
				return device;
			}
		};
		assertFalse(delegator.isConnected());
		// A map connection object also reaches createInterfaceAndConnect.
		delegator.connect(Map.of("host", "plc"));
		final MemoryDevice first = made.get(0);
		assertTrue(delegator.isConnected());
		first.table.put("A", 4d);
		delegator.addTag(new OPCTag(1, "K", "A"));
		assertEquals(4d, delegator.syncRead().get(0).getValue());
		// The write lands in the first delegate's table.
		delegator.write(new OPCTag(2, "K", "B"), 5d);
		assertEquals(5d, first.table.get("B"));

		// The second connect disconnects the first device, creates another and does not carry tag
		// 1 over.
		delegator.connect("plc2");
		assertFalse(first.isConnected());
		assertEquals(2, made.size());
		assertTrue(delegator.isConnected());
		assertNull(delegator.getTag("1"));
	}
}
