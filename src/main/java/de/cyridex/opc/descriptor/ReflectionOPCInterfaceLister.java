/*
 * Lists OPCInterface subtypes through the Reflections library; the parent class caches the result
 * after the first scan.
 */
package de.cyridex.opc.descriptor;

import de.cyridex.opc.common.OPCInterface;

import org.reflections.Reflections;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;

class ReflectionOPCInterfaceLister extends AbstractOPCInterfaceLister
{
    
    @Override
    Iterable<Class<? extends OPCInterface>> getInterfaces() {
        // Scans all of de.cyridex.opc, wider than the Spring lister's de.cyridex.opc.device.
        final Reflections reflections = new Reflections ( "de.cyridex.opc", 
            new TypeAnnotationsScanner(), new SubTypesScanner(false) );
        // Subtypes are transitive and include interfaces and abstract classes, which the provider
        // filters out later.
        return reflections.getSubTypesOf ( OPCInterface.class );
    }
    
}
