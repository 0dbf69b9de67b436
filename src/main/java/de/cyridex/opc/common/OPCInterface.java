/*
 * Defines the device-level contract: connecting by a connection string or a parameter map,
 * optional login, and reading and writing single tags or collections. It also covers keeping a tag
 * list, block and map reads, metadata, error signals, and converting values between device and
 * caller data types. OPCInterfaceDelegator implements it by forwarding to a connected instance,
 * and OPCGroup gets its group interface through getGroupInteface.
 */
package de.cyridex.opc.common;

import de.cyridex.opc.OPCBlockTag;
import de.cyridex.opc.OPCBlockValue;
import de.cyridex.opc.OPCException;
import de.cyridex.opc.OPCMapTag;
import de.cyridex.opc.OPCSignal;
import de.cyridex.opc.OPCTag;
import de.cyridex.opc.OPCValue;
import de.cyridex.opc.errorreporting.ServiceError;
import de.cyridex.opc.metadata.MetaGroup;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface OPCInterface {
    void connect(String conObject) throws OPCException;

    /**
     * OPCInterfaceDelegator uses only the "host" entry of this map as the connection string.
     */
    void connect(Map<String, String> connectParameters) throws OPCException;

    ConnectionParameter[] getConnectParameters();

    void disconnect() throws OPCException;

    OPCValue read(OPCTag tag) throws OPCException;

    void write(OPCTag tag, double value) throws OPCException;

    List<OPCValue> syncRead(Collection<OPCTag> tags) throws OPCException;

    void syncWrite(Map<OPCTag, OPCValue> tagMap) throws OPCException;

    boolean login(String user, String pass) throws OPCException;

    boolean isLoginSupported();

    /**
     * OPCInterfaceDelegator returns false here before any connect call rather than failing.
     */
    boolean isConnected();

    void addTag(OPCTag tag);

    void addTags(OPCTag... tags);

    void addTags(Iterable<OPCTag> tags);

    OPCTag getTag(String tagid);

    OPCTag removeTag(String tagid);

    void clearTags();

    void setTags(Iterable<OPCTag> tags);

    List<OPCValue> syncRead() throws OPCException;

    boolean checkDevice();

    List<ServiceError> getDeviceErrors();

    void validateTags() throws OPCException;

    MetaGroup readMetadata();

    byte[] readBlock(OPCTag tag) throws OPCException;

    Object convertValueFromSPS(String datatype, String convertToDatatype, Object curval);

    Object convertValueToSPS(String nativeDatatype, String fromDataType, Object curval);

    OPCBlockValue readBlock(OPCTag tag, int length) throws OPCException;

    void write(OPCTag tag, String stringvalue) throws OPCException;

    List<OPCSignal> readErrorSignals(Collection<OPCTag> tags) throws OPCException;

    List<OPCSignal> readErrorSpectren(Collection<OPCTag> errorTags) throws OPCException;

    /**
     * Called by each OPCGroup constructor; the returned object then serves all of that group's
     * reads and tag registrations.
     */
    OPCGroupInterface getGroupInteface();

    void write(OPCTag tag, OPCValue value) throws OPCException;

    void tagsChanged();

    void convertValues(List<OPCValue> opcValues);

    OPCValue[] readBlockArray(OPCBlockTag tag) throws OPCException;

    OPCValue[] readBlockMap(OPCMapTag tag) throws OPCException;

}
