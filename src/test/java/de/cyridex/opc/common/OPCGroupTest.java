/*
 * Checks that OPCGroup passes tags and reads to the OPCGroupInterface its device returns: addTag
 * forwards each new tag once, addTagFromDevice only records it, and syncRead hands back the
 * interface's list.
 */
package de.cyridex.opc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.cyridex.opc.OPCException;
import de.cyridex.opc.OPCTag;
import de.cyridex.opc.OPCValue;
import de.cyridex.opc.OPCValueFactory;
import de.cyridex.opc.device.MemoryDevice;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OPCGroupTest
{

	@Test
	void groupForwardsNewTagsOnceAndReadsToTheGroupInterface() throws OPCException
	{
		final List<OPCTag> forwarded = new ArrayList<>();
		final List<OPCValue> read = List.of(OPCValueFactory.newOPCValue(1000L, "1", 2d));
		// Stub that records forwarded tags and answers every read with one fixed single-value
		// list.
		final OPCGroupInterface groups = new OPCGroupInterface()
		{
			@Override
			public OPCGroup addGroup(final String name)
			{
				return null;
			}

			@Override
			public void addTag(final OPCGroup group, final OPCTag tag)
			{
				forwarded.add(tag);
			}

			@Override
			public List<OPCValue> syncRead(final OPCGroup group)
			{
				return read;
			}

			@Override
			public OPCValue read(final OPCGroup group, final OPCTag tag)
			{
				return read.get(0);
			}
		};
		// Overriding the device's getGroupInteface is how the group reaches the stub.
		final OPCGroup group = new OPCGroup("G", new MemoryDevice()
		{
			@Override
			public OPCGroupInterface getGroupInteface()
			{
				return groups;
			}
		});
		final OPCTag a = new OPCTag(1, "K", "A");
		final OPCTag b = new OPCTag(2, "K", "B");
		group.addTag(a);
		// Adding a again registers nothing new and is not forwarded a second time.
		group.addTag(a);
		// b is kept after a in insertion order but not forwarded back to the interface.
		group.addTagFromDevice(b);
		assertEquals(List.of(a), forwarded);
		assertEquals(List.of(a, b), new ArrayList<>(group.getTags()));
		// The same list instance is returned, not a copy.
		assertSame(read, group.syncRead());
	}
}
