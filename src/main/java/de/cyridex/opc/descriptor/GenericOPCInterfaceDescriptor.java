/*
 * Describes an OPC interface class using only its Class object. The device name is the simple
 * class name, instances come from reflection, and pools are delegated to OPCInterfacePool with the
 * same type.
 */
package de.cyridex.opc.descriptor;

import de.cyridex.commons.pool.ResourcePool;
import de.cyridex.opc.common.OPCInterface;
import de.cyridex.opc.pool.OPCInterfacePool;

import java.io.InputStream;
import java.util.Locale;

public class GenericOPCInterfaceDescriptor<T extends OPCInterface> implements OPCInterfaceDescriptor<T>
{
    private final Class<T> type;

    
    public GenericOPCInterfaceDescriptor ( final Class<T> type )
    {
        this.type = type;
    }
    
    
    @Override
    public Class<T> getOPCInterfaceType() {
        return this.type;
    }

    @Override
    public String getDeviceName() {
        // Two classes sharing a simple name in different packages get the same device name.
        return this.type.getSimpleName();
    }

    @Override
    public InputStream getDocumentation(
        final DocumentType type, final Locale loc)
    {
        // No documentation exists for any format or locale, so callers must handle null.
        return null;
    }

    @Override
    public ResourcePool<T> createResourcePool (
        final String connection, final int maxConnections, final int maxCachedConnections )
    {
        return new OPCInterfacePool<> (
            this.type, connection, maxConnections, maxCachedConnections);
    }

    @Override
    public T createInstance()
        throws ReflectiveOperationException
    {
        // Needs a no-argument constructor accessible here; reflective failures surface as
        // ReflectiveOperationException subtypes.
        return this.type.newInstance();
    }
}
