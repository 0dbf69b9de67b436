/*
 * Example of the library in use: a driver as a caller writes it, found on the classpath, handed
 * out by a pool, read, written and exported as XML. The driver's variable table is a stand-in for
 * the controller; nothing here talks to a real device.
 */
package de.cyridex.opc.device.example;

import de.cyridex.commons.pool.ResourcePool;
import de.cyridex.opc.OPCData;
import de.cyridex.opc.OPCTag;
import de.cyridex.opc.OPCValue;
import de.cyridex.opc.OPCValueFactory;
import de.cyridex.opc.common.AbstractOPCDevice;
import de.cyridex.opc.common.ConnectionParameter;
import de.cyridex.opc.common.OPCInterface;
import de.cyridex.opc.descriptor.OPCInterfaceDescriptor;
import de.cyridex.opc.descriptor.OPCInterfaceDescriptorProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

/**
 * Wires a hand-written driver through the library from lookup to XML export; run only drives the
 * pool, the tags and the marshaller, while TableDevice answers every call from its map.
 */
public class OPCExample {

    /**
     * The driver: its variable table stands in for the controller's memory.
     */
    public static class TableDevice extends AbstractOPCDevice {

        /**
         * Copied into a HashMap because Map.of is immutable and write puts new values into this
         * table; the keys are the tags' variable names.
         */
        private final Map<String, Object> variables = new HashMap<>(Map.of("DB1.TEMP", 655d, "DB1.NAME", "Pumpe 1"));
        private boolean connected;

        @Override
        public ConnectionParameter[] getConnectParameters() {
            // Declares the parameters that the string given to connect is expected to carry: a
            // host with no further argument, and a port with a second argument of "102".
            return new ConnectionParameter[] { new ConnectionParameter("host"), new ConnectionParameter("port", "102") };
        }

        @Override
        public void connect(String conObject) {
            // The string is stored first because the lookups of host and port on the next line
            // read from it.
            setParamString(conObject);
            System.out.println("connected to " + getParameter("host") + ", port " + getIntParameter("port"));
            connected = true;
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public OPCValue read(OPCTag tag) {
            // A variable name missing from the table, including the comment tag's null name
            // (HashMap accepts a null key), yields a null value here.
            return OPCValueFactory.newOPCValueWithTimestamp(tag, variables.get(tag.getVarname()));
        }

        @Override
        public void write(OPCTag tag, double value) {
            variables.put(tag.getVarname(), value);
        }

        @Override
        public void write(OPCTag tag, OPCValue value) {
            // Unwraps the value and writes its content again, so this overload leads back to the
            // typed write.
            write(tag, value.getValue());
        }
    }

    public static void main(String[] args) throws Exception {
        // Looks the driver up by its simple class name; run's type parameter carries the
        // descriptor's type through to the pool, so get returns that driver type.
        run(new OPCInterfaceDescriptorProvider().getDescriptor("TableDevice"));
    }

    private static <T extends OPCInterface> void run(OPCInterfaceDescriptor<T> descriptor) throws Exception {
        ResourcePool<T> pool = descriptor.createResourcePool("sps1", 2, 1);
        T device = pool.get();

        // Only this tag receives the extra settings below; the other two keep whatever their
        // constructors set.
        OPCTag temp = new OPCTag(1, "Temperatur", "DB1.TEMP", "word");
        temp.setTeiler(10);
        temp.setOffset(-5);
        temp.setTypeControl(true);
        temp.setAlarmMax(60d);
        temp.setWarnMax(50d);
        OPCTag name = new OPCTag(2, "Name", "DB1.NAME", "string(20)");
        // Its variable name is null, so TableDevice.read finds no entry for it.
        OPCTag comment = new OPCTag(3, "Kommentar", null);
        device.addTags(temp, name, comment);

        // These values are kept and exported further down, so the XML shows the state from before
        // the write.
        List<OPCValue> values = device.syncRead();
        for (OPCValue value : values) {
            print("tag", value);
        }

        // Writes 455 for temp; the read after it asks for that one tag only, so get(0) is temp's
        // value.
        device.syncWrite(Map.of(temp, OPCValueFactory.newOPCValueWithTimestamp(temp, 455)));
        print("after write, tag", device.syncRead(List.of(temp)).get(0));

        OPCData data = new OPCData(1);
        data.setServicename(descriptor.getDeviceName());
        data.getOpcvalues().addAll(values);
        Marshaller marshaller = JAXBContext.newInstance(OPCData.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // Formatted output indents the XML written to the console.
        marshaller.marshal(data, System.out);

        pool.release(device);
    }

    private static void print(String label, OPCValue value) {
        // The states are copied into a TreeSet so they print in sorted order, whatever order
        // getStates returns them in.
        System.out.println(label + " " + value.getTagid() + ": " + value.getValueToString() + " " + new TreeSet<>(value.getStates()));
    }
}
