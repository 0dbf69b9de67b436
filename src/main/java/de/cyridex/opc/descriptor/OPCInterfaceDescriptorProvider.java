/*
 * Builds a read-only map, keyed by device name, of descriptors for public, non-abstract
 * OPCInterface classes found on the classpath. The first getDescriptors call picks a lister:
 * Reflections is preferred, then Spring, then a no-op fallback. It iterates that lister, drops
 * interfaces and abstract or non-public classes, and wraps each remaining class in a
 * GenericOPCInterfaceDescriptor. Later calls on the same provider reuse the stored map.
 */
package de.cyridex.opc.descriptor;

import de.cyridex.opc.common.OPCInterface;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@SuppressWarnings("unchecked")
public class OPCInterfaceDescriptorProvider {

    private static Map<String, OPCInterfaceDescriptor<?>> collectDescriptors() {
        final OPCInterfaceLister lister = createOPCInterfaceLister();
        final Map<String, OPCInterfaceDescriptor<?>> ret = new HashMap<>();        

        for ( final Class<? extends OPCInterface> ifaceClass : lister ) {
            if ( !isInstantiable ( ifaceClass ) ) {
                continue;
            }

            final OPCInterfaceDescriptor<?> descr = createOpcInterfaceDescriptor ( ifaceClass );
            // Keys are simple class names, so a later class with an equal simple name replaces an
            // earlier one; the lister's iteration order decides which one is kept.
            ret.put ( descr.getDeviceName(), descr );
        }
        return Collections.unmodifiableMap ( ret );
    }

    
    /**
     * Example: a public abstract class and a package-private concrete class both give false,
     * because neither can be created by createInstance.
     */
    private static boolean isInstantiable ( final Class<? extends OPCInterface> ifaceClass ) {
        if ( ifaceClass.isInterface() ) {
            return false;
        }
        
        final int mod = ifaceClass.getModifiers();
        return !Modifier.isAbstract ( mod ) && Modifier.isPublic ( mod );
    }


    private static <T extends OPCInterface> OPCInterfaceDescriptor<T> createOpcInterfaceDescriptor (
        final Class<T> ifaceClass )
    {
        return new GenericOPCInterfaceDescriptor<T>( ifaceClass );
    }


    /**
     * Class.forName probes avoid a hard dependency on either library. A missing class makes its
     * probe return false instead of failing.
     */
    private static OPCInterfaceLister createOPCInterfaceLister() {
        final boolean reflectionExists = checkReflectionExists();
        final boolean springExists     = checkSpringExists();

        // Reflections wins when both libraries are present, even though the Spring probe has
        // already run.
        if ( reflectionExists ) {
            return new ReflectionOPCInterfaceLister();
        } else if ( springExists ) {
            return new SpringOPCInterfaceLister();
        }

        log.error ( "Neither Google Reflection nor Spring was found in classpath" );
        return new NopOPCInterfaceLister();
    }

    private static boolean checkSpringExists() {
        try {
            Class.forName ( 
                "org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider");
            return true;
            
        } catch ( final ClassNotFoundException cnfe ) {
            return false;
        }
    }

    private static boolean checkReflectionExists() {
        try {
            Class.forName ( "org.reflections.Reflections" );
            return true;
            
        } catch ( final ClassNotFoundException cnfe ) {
            return false;
        }
    }    
    
    
    /**
     * Returns null for an unknown name. The first call on a provider triggers the classpath scan.
     */
    public OPCInterfaceDescriptor<?> getDescriptor ( final String ifaceName ) {
        return getDescriptors().get(ifaceName);
    }

    
    /**
     * Lombok's lazy getter computes the map on first access and caches it per instance with
     * thread-safe initialisation, so every new provider instance scans again.
     */
    @Getter(lazy=true)
    private final Map<String, OPCInterfaceDescriptor<?>> descriptors =
        OPCInterfaceDescriptorProvider.collectDescriptors();
}
