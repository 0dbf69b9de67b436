/*
 * Implements the device interface by forwarding every call to an inner interface that a subclass
 * builds and connects in createInterfaceAndConnect. The inner instance is null until connect
 * succeeds, so callers must connect first. Only disconnect and isConnected check for null; every
 * other forwarded method uses the delegate directly. Connecting again first disconnects the
 * current instance, logging a failure there instead of passing it on, and then replaces it.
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

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class OPCInterfaceDelegator implements OPCInterface {

    /**
     * Set only by connect(String). After disconnect it still holds the old instance, because
     * disconnect does not clear it.
     */
    private OPCInterface delegate;

    /**
     * Subclasses build a concrete interface for the given connection string and return it already
     * connected. If this throws, the assignment is skipped and the field keeps its previous value.
     */
    protected abstract OPCInterface createInterfaceAndConnect(String conObject) throws OPCException;

    @Override
    public void connect(Map<String, String> connectParameters) throws OPCException {
        // Only the "host" entry is used; a map without it passes null on to
        // createInterfaceAndConnect.
        connect(connectParameters.get("host"));
    }


    public void connect(String conObject) throws OPCException {
        // A reconnect closes the existing connection before opening the new one, and a disconnect
        // failure is only logged, so the new connection is still attempted.
        if (delegate != null) {
            log.info("already connected. Doing disconnect...");
            try {
                disconnect();
            } catch (OPCException oe) {
                log.error("disconnecting threw an exception", oe);
            }
        }
        delegate = createInterfaceAndConnect(conObject);
    }

    public void disconnect() throws OPCException {
        // Disconnecting before any connect does nothing instead of throwing.
        if (delegate == null) {
            return;
        }
        // The reference is kept, so isConnected afterwards reports the inner instance's own state,
        // and a later connect calls disconnect on it again.
        delegate.disconnect();
    }


    @Override
    public ConnectionParameter[] getConnectParameters() {
        // Requires a prior connect, because the delegate is used without a null check.
        return delegate.getConnectParameters();
    }

    public OPCValue read(OPCTag tag) throws OPCException {
        return delegate.read(tag);
    }

    public void write(OPCTag tag, double value) throws OPCException {
        delegate.write(tag, value);
    }

    public List<OPCValue> syncRead(Collection<OPCTag> tags) throws OPCException {
        return delegate.syncRead(tags);
    }

    public void syncWrite(Map<OPCTag, OPCValue> tagMap) throws OPCException {
        delegate.syncWrite(tagMap);
    }

    public boolean login(String user, String pass) throws OPCException {
        return delegate.login(user,pass);
    }

    public boolean isLoginSupported() {
        return delegate.isLoginSupported();
    }

    public boolean isConnected() {
        // Returns false before the first connect instead of throwing, so callers can use it as a
        // guard before other calls.
        if (delegate != null) {
            return delegate.isConnected();
        } else {
            return false;
        }
    }

    @Override
    public void addTag(OPCTag tag) {
        delegate.addTag(tag);
    }

    @Override
    public void addTags(OPCTag... tags) {
        delegate.addTags(tags);
    }

    @Override
    public void addTags(Iterable<OPCTag> tags) {
        delegate.addTags(tags);
    }

    @Override
    public OPCTag getTag(String tagid) {
        return delegate.getTag(tagid);
    }

    @Override
    public OPCTag removeTag(String tagid) {
        return delegate.removeTag(tagid);
    }

    @Override
    public void clearTags() {
        delegate.clearTags();
    }

    @Override
    public void setTags(Iterable<OPCTag> tags) {
        delegate.setTags(tags);
    }

    @Override
    public List<OPCValue> syncRead() throws OPCException {
        return delegate.syncRead();
    }

    @Override
    public boolean checkDevice() {
        return delegate.checkDevice();
    }

    @Override
    public List<ServiceError> getDeviceErrors() {
        return delegate.getDeviceErrors();
    }

    @Override
    public void validateTags() throws OPCException {
        delegate.validateTags();
    }

    @Override
    public MetaGroup readMetadata() {
        return delegate.readMetadata();
    }

    @Override
    public byte[] readBlock(OPCTag tag) throws OPCException {
        return delegate.readBlock(tag);
    }

    @Override
    public Object convertValueFromSPS(String datatype, String convertToDatatype, Object curval) {
        // Conversions also go through the inner instance, so they too need a connection.
        return delegate.convertValueFromSPS(datatype,convertToDatatype,curval);
    }

    @Override
    public OPCBlockValue readBlock(OPCTag tag, int length) throws OPCException {
        return delegate.readBlock(tag,length);
    }

    @Override
    public void write(OPCTag writeTag, String stringvalue) throws OPCException {
        delegate.write(writeTag,stringvalue);
    }

    @Override
    public List<OPCSignal> readErrorSignals(Collection<OPCTag> errorTags) throws OPCException {
        return delegate.readErrorSignals(errorTags);
    }

    @Override
    public OPCGroupInterface getGroupInteface() {
        // OPCGroup calls this in its constructor, so groups can be created only after connect.
        return delegate.getGroupInteface();
    }

    @Override
    public void write(OPCTag tag, OPCValue value) throws OPCException {
        delegate.write(tag,value);
    }

    @Override
    public void tagsChanged() {
        delegate.tagsChanged();
    }

    @Override
    public void convertValues(List<OPCValue> opcValues) {
        delegate.convertValues(opcValues);
    }

    @Override
    public List<OPCSignal> readErrorSpectren(Collection<OPCTag> errorTags) throws OPCException {
        return delegate.readErrorSpectren(errorTags);

    }

    @Override
    public Object convertValueToSPS(String nativeDatatype, String fromDataType, Object curval) {
        return delegate.convertValueToSPS(nativeDatatype,fromDataType,curval);
    }

    @Override
    public OPCValue[] readBlockArray(OPCBlockTag tag) throws OPCException {
        return delegate.readBlockArray(tag);
    }

    @Override
    public OPCValue[] readBlockMap(OPCMapTag tag) throws OPCException {
        return delegate.readBlockMap(tag);
    }
}
