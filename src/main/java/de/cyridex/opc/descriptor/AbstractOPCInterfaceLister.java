/*
 * Lazily fetches the interface classes from the subclass's getInterfaces once, caches them, and
 * hands out a fresh iterator over that cached result on every call.
 */
package de.cyridex.opc.descriptor;

import de.cyridex.opc.common.OPCInterface;

import java.util.Iterator;

abstract class AbstractOPCInterfaceLister implements OPCInterfaceLister {

    private Iterable<Class<? extends OPCInterface>> interfaces;


    @Override
    public Iterator<Class<? extends OPCInterface>> iterator() {
        // Locking on this means concurrent first calls trigger only one scan; later calls reuse
        // the cached Iterable.
        synchronized ( this ) {
            if ( null == this.interfaces ) {
                this.interfaces = getInterfaces();
            }
        }
        
        return this.interfaces.iterator();
    }
    
    
    abstract Iterable<Class<? extends OPCInterface>> getInterfaces();

}
