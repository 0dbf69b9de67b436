/*
 * Round-trips the exchanged model classes through JAXB: OPCData with values and block infos,
 * OPCTag with thresholds, ErrorReport with its error subclasses, and a metadata group tree. Each
 * case marshals to a string, checks expected fragments of the XML and compares fields of the
 * unmarshalled copy. The last case also pins the text layout of MetaGroup.printNode.
 */
package de.cyridex.opc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cyridex.opc.errorreporting.ErrorReport;
import de.cyridex.opc.errorreporting.ServiceConfigError;
import de.cyridex.opc.errorreporting.ServiceError;
import de.cyridex.opc.metadata.MetaGroup;
import de.cyridex.opc.metadata.MetaGroupType;
import de.cyridex.opc.metadata.Tag;
import de.cyridex.opc.metadata.TagType;
import de.cyridex.opc.metadata.Unit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.junit.jupiter.api.Test;

class XmlExchangeTest {

    @SuppressWarnings("unchecked")
    private static <T> T roundTrip(T object, String... expectedInXml) throws Exception {
        JAXBContext context = JAXBContext.newInstance(object.getClass());
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(object, xml);
        for (String expected : expectedInXml) {
            // The whole XML is the failure message, so a missing fragment shows what was actually
            // written.
            assertTrue(xml.toString().contains(expected), xml.toString());
        }
        Unmarshaller unmarshaller = context.createUnmarshaller();
        // Returning false from the event handler makes JAXB abort on the first validation event
        // instead of skipping unknown or malformed content.
        unmarshaller.setEventHandler(event -> false);
        return (T) unmarshaller.unmarshal(new StringReader(xml.toString()));
    }

    @Test
    void opcDataKeepsValuesAndBlockInfos() throws Exception {
        OPCData data = new OPCData(false, 3, 1.5, 7, "press");
        // 2000 ms must reappear as timestamp 2.0 after the round trip, and the error flag must
        // survive too.
        OPCValue value = OPCValueFactory.newOPCValue(2000L, "11", 4.5);
        value.setError(true);
        data.getOpcvalues().add(value);
        OPCBlockInfo info = new OPCBlockInfo();
        info.setTagId("11");
        info.setFrom(1);
        info.setTo(2);
        data.setBlockInfos(List.of(info));

        // Block infos must be written with a tagid attribute; their to value comes back as 2.0.
        OPCData back = roundTrip(data, "<blockInfos tagid=\"11\"");
        assertEquals("press", back.getServicename());
        OPCValue backValue = back.getOpcvalues().get(0);
        assertEquals("11", backValue.getTagid());
        assertEquals(4.5, backValue.getValue());
        assertEquals(2.0, backValue.getTimestamp());
        assertTrue(backValue.isError());
        assertEquals(2.0, back.getBlockInfos().get(0).getTo());
    }

    @Test
    void opcTagKeepsThresholds() throws Exception {
        OPCTag tag = new OPCTag(5, "K", "DB1.X");
        tag.setAlarmMax(80d);
        tag.setWarnMin(10d);
        // Thresholds are written with a state attribute naming the TagStatus.
        OPCTag back = roundTrip(tag, "state=\"ALARM\"");
        assertEquals("DB1.X", back.getVarname());
        assertEquals(80d, back.getThresholds().getMax(TagStatus.ALARM));
        assertEquals(10d, back.getThresholds().getMin(TagStatus.WARN));
        // A tag with no limits must come back with thresholds equal to an empty Thresholds.
        assertEquals(new Thresholds(), roundTrip(new OPCTag(6, "K", "DB1.Y")).getThresholds());
    }

    @Test
    void errorReportKeepsEachErrorClass() throws Exception {
        ErrorReport report = new ErrorReport();
        report.getError().add(new ServiceError("plc", "DEVICE_UNREACHABLE"));
        ServiceConfigError config = new ServiceConfigError("UNKNOWN_VARIABLE");
        config.getTags().add("4");
        report.getError().add(config);
        // The list holds a ServiceError and a ServiceConfigError; the second must come back as the
        // subclass, keeping its tags.
        ErrorReport back = roundTrip(report);
        assertEquals("plc", back.getError().get(0).getHost());
        assertEquals(List.of("4"), assertInstanceOf(ServiceConfigError.class, back.getError().get(1)).getTags());
        assertEquals("UNKNOWN_VARIABLE", back.getError().get(1).getType());
    }

    @Test
    void metadataTreeKeepsTagsAndUnitsAndPrints() throws Exception {
        MetaGroup root = new MetaGroup("Werk", MetaGroupType.ROOT);
        MetaGroup sensor = new MetaGroup("S1", MetaGroupType.SENSOR);
        sensor.setDescr("Lager");
        root.addChildGroup(sensor);
        sensor.addChildTag(new Tag(1, "DB1.V", "V1", TagType.CONTROL, new Unit("mm/s")));
        // The unit is written as element text, and the unmarshalled tree must equal the original.
        assertEquals(root, roundTrip(root, ">mm/s<"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        root.printNode(0, new PrintStream(out, true));
        // Each level indents three more spaces: a group prints as G and its name, then its descr
        // two spaces deeper (null when unset); a tag prints as T and its name, then its varname.
        // The output ends with a line separator.
        assertEquals(String.join(System.lineSeparator(), " G Werk", "   null", "    G S1", "      Lager",
                "       T V1", "         DB1.V", ""), out.toString());
    }
}
