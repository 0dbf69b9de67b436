/*
 * Drives AbstractOPCDevice's shared logic through MemoryDevice: value conversion and alarm states
 * in syncRead, the tag registry, syncWrite filtering, connection-string parsing with typed
 * parameter lookup, tag validation with error buffering, and reading a map struct block. Tests
 * seed device.table as the device memory and inspect it after writes.
 */
package de.cyridex.opc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cyridex.opc.OPCException;
import de.cyridex.opc.OPCMapTag;
import de.cyridex.opc.OPCTag;
import de.cyridex.opc.OPCValue;
import de.cyridex.opc.OPCValueFactory;
import de.cyridex.opc.TagStatus;
import de.cyridex.opc.device.MemoryDevice;
import de.cyridex.opc.errorreporting.ServiceConfigError;
import de.cyridex.opc.errorreporting.ServiceError;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AbstractOPCDeviceTest
{

	/**
	 * JUnit creates a new test instance per method, so each test starts with an empty table and
	 * registry.
	 */
	private final MemoryDevice device = new MemoryDevice();


	private static OPCTag tag(final int id, final String varname)
	{
		return new OPCTag(id, "K" + id, varname);
	}


	private static List<Double> values(final List<OPCValue> values)
	{
		return values.stream().map(OPCValue::getValue).collect(Collectors.toList());
	}


	@Test
	void syncReadSetsAlarmStatesAfterConversionTeilerAndOffset() throws OPCException
	{
		final OPCTag temp = new OPCTag(1, "TEMP", "DB1.TEMP", "signed int");
		temp.setConvertToDatatype("int abs");
		temp.setTypeControl(true);
		temp.setTeiler(10);
		temp.setOffset(-5);
		temp.setAlarmMax(80d);
		temp.setWarnMin(10d);
		temp.setNotifyValue(20d);
		device.addTag(temp);
		// Each raw value is read as signed int, converted to int abs, scaled by teiler 10 and
		// shifted by offset -5 before the limits apply: -250 gives 250, 25, then 20, equal to the
		// notify value; 900 gives 85, above ALARM max 80; 100 gives 5, below WARN min 10; 400
		// gives 35, which hits no limit.
		final Map<Double, Set<TagStatus>> expected = Map.of(-250d, Set.of(TagStatus.NOTIFY), 900d,
				Set.of(TagStatus.ALARM), 100d, Set.of(TagStatus.WARN), 400d, Set.of());
		for (final Map.Entry<Double, Set<TagStatus>> e : expected.entrySet())
		{
			device.table.put("DB1.TEMP", e.getKey());
			assertEquals(e.getValue(), device.syncRead().get(0).getStates(), "raw " + e.getKey());
		}
	}


	@Test
	void registryKeepsOrderAndSkipsTagsWithoutVarnameAndNullReads() throws OPCException
	{
		device.table.put("A", 1d);
		device.table.put("B", 2d);
		device.table.put("C", null);
		// The null entry and the tag with an empty varname are skipped; syncRead follows insertion
		// order, B then A, and C reads as null and is left out.
		device.addTags(tag(3, "B"), null, tag(4, ""), tag(1, "A"), tag(2, "C"));
		assertNull(device.getTag("4"));
		assertEquals(List.of(2d, 1d), values(device.syncRead()));

		// setTags replaces the whole registry, so tag 3 is gone.
		device.setTags(List.of(tag(5, "A"), tag(6, "MISSING")));
		assertNull(device.getTag("3"));
		// MemoryDevice's IllegalArgumentException comes back as an OPCException whose message ends
		// with the failing varname.
		final OPCException e = assertThrows(OPCException.class, device::syncRead);
		assertTrue(e.getMessage().endsWith("MISSING"), e.getMessage());
		// removeTag returns the removed tag, after which the read succeeds again.
		assertEquals("MISSING", device.removeTag("6").getVarname());
		assertEquals(List.of(1d), values(device.syncRead()));
	}


	@Test
	void syncWriteSkipsTagsWithoutVarname() throws OPCException
	{
		final Map<OPCTag, OPCValue> writes = new LinkedHashMap<>();
		final OPCTag named = tag(1, "A");
		final OPCTag unnamed = tag(2, "");
		writes.put(named, OPCValueFactory.newOPCValue(1000L, named, 7));
		writes.put(unnamed, OPCValueFactory.newOPCValue(1000L, unnamed, 8));
		device.syncWrite(writes);
		// Only the named tag is written, and its value is stored as a double.
		assertEquals(Map.of("A", 7d), device.table);
	}


	@Test
	void connectionStringFillsDeclaredParametersAndDefaults()
	{
		final ConnectionParameterParser parser = new ConnectionParameterParser()
				.setDefinitions(List.of(device.getConnectParameters()));
		// Positional values fill host and port in declared order; the later PORT=102 overrides
		// 502, key case is ignored, and a bare name, declared or not, becomes true.
		assertEquals(Map.of("host", "plc", "port", "102", "debug", "true", "flag", "true"),
				parser.parse("plc;502;PORT=102;Debug;flag"));

		device.connect("plc;debug");
		// port is absent from the string, so its declared default 502 is returned, also as an int.
		assertEquals("502", device.getParameter("port"));
		assertEquals(502, device.getIntParameter("port"));
		// host holds plc, which is not a number, so the fallback 7 is used; read as a boolean it
		// is false.
		assertEquals(7, device.getIntParameter("host", 7));
		assertTrue(device.getBoolParameter("debug"));
		assertFalse(device.getBoolParameter("host"));
	}


	@Test
	void unknownTagsLeaveRegistryAndErrorsAreReportedOnce() throws OPCException
	{
		device.table.put("A", 1d);
		device.addTags(tag(1, "A"), tag(2, "X"), tag(3, "Y"));
		// X and Y are missing from the table, so validateTags drops them from the registry and
		// only A is read.
		device.validateTags();
		assertEquals(List.of(1d), values(device.syncRead()));

		// With a limit of 2, the oldest of the three errors, tag 1, is dropped.
		device.setMaxErrorBufferSize(2);
		for (int i = 1; i <= 3; i++)
		{
			device.addToErrorBuffer(new ServiceError(i, "READ"));
		}
		final List<ServiceError> errors = device.getDeviceErrors();
		// The buffered errors come first, then one ServiceConfigError with tag id 0 listing the
		// unknown tags; their order is not fixed, hence the sort.
		assertEquals(List.of(2, 3, 0), errors.stream().map(ServiceError::getTagid).collect(Collectors.toList()));
		final ServiceConfigError config = (ServiceConfigError) errors.get(2);
		assertEquals("UNKNOWN_VARIABLE", config.getType());
		assertEquals(List.of("2", "3"), config.getTags().stream().sorted().collect(Collectors.toList()));
		// A second call returns only the configuration error: the buffered errors were drained,
		// while the unknown tags are still reported.
		assertEquals(List.of(config.getTags()),
				device.getDeviceErrors().stream().map(s -> ((ServiceConfigError) s).getTags()).collect(Collectors.toList()));
	}


	@Test
	void readBlockMapStructReadsStampedEntriesAndResetsTheCount() throws OPCException
	{
		// The second stamp is in milliseconds yet is expected back as 1700000001 like its
		// neighbours, so readBlockMapStruct brings it down to seconds.
		final double[] stamps = { 1700000000d, 1700000001000d, 1700000002d };
		device.table.put("MAP.LENGTH", 3d);
		for (int i = 0; i < 3; i++)
		{
			device.table.put("MAP.CONTENT[" + i + "].TIMESTAMP", stamps[i]);
			device.table.put("MAP.CONTENT[" + i + "].VALUE", i + 0.5);
		}
		// Entries come from MAP.LENGTH and MAP.CONTENT[i].TIMESTAMP and VALUE, and each value
		// carries the tag id 7.
		final OPCMapTag tag = new OPCMapTag("K", null, "MAP", "7");
		final OPCValue[] values = device.readBlockMapStruct(tag);
		assertEquals(3, values.length);
		for (int i = 0; i < 3; i++)
		{
			assertEquals(i + 0.5, values[i].getValue());
			assertEquals(1700000000d + i, values[i].getTimestamp());
			assertEquals("7", values[i].getTagid());
		}
		// Reading writes the count back as 0, so a second read finds no entries.
		assertEquals(0d, device.table.get("MAP.LENGTH"));
		assertEquals(0, device.readBlockMapStruct(tag).length);
	}
}
