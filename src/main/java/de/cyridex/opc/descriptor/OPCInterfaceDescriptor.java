/*
 * Describes one OPC interface type: its class, a device name, documentation per format and locale,
 * a pool factory and instance creation.
 */
package de.cyridex.opc.descriptor;

import de.cyridex.commons.pool.ResourcePool;
import de.cyridex.opc.common.OPCInterface;

import java.io.InputStream;
import java.util.Locale;

abstract public interface OPCInterfaceDescriptor<T extends OPCInterface>
{

    Class<T> getOPCInterfaceType();
    
    String getDeviceName();
    
    InputStream getDocumentation (
        final DocumentType type,
        final Locale loc );
    
    /**
     * Builds a pool for the given connection string, capping total and cached connections at the
     * two limits.
     */
    ResourcePool<T> createResourcePool (
        String connection, int maxConnections, int maxCachedConnections
    );


    T createInstance() throws ReflectiveOperationException;
    
}
