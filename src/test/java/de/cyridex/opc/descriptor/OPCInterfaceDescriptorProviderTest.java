/*
 * Checks that OPCInterfaceDescriptorProvider finds interface implementations by simple class name,
 * and that SpringOPCInterfaceLister reports the test driver.
 */
package de.cyridex.opc.descriptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cyridex.opc.common.OPCInterface;
import de.cyridex.opc.device.MemoryDevice;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class OPCInterfaceDescriptorProviderTest {

    @Test
    void publicConcreteDevicesAreDescribedBySimpleName() throws Exception {
        final OPCInterfaceDescriptorProvider provider = new OPCInterfaceDescriptorProvider();
        // MemoryDevice is public and concrete, so it gets a descriptor whose createInstance builds
        // a new one.
        final OPCInterfaceDescriptor<?> descriptor = provider.getDescriptor ( "MemoryDevice" );
        assertEquals ( MemoryDevice.class, descriptor.getOPCInterfaceType() );
        assertInstanceOf ( MemoryDevice.class, descriptor.createInstance() );
        // An abstract class and OPCInterfaceDelegator get no descriptor.
        assertNull ( provider.getDescriptor ( "AbstractOPCDevice" ) );
        assertNull ( provider.getDescriptor ( "OPCInterfaceDelegator" ) );

        final Set<Class<? extends OPCInterface>> found = new HashSet<>();
        // The lister hands each class to a consumer; MemoryDevice must be among them, and the
        // found set is the failure message.
        new SpringOPCInterfaceLister().forEach ( found::add );
        assertTrue ( found.contains ( MemoryDevice.class ), found.toString() );
    }
}
