/*
 * Fallback lister used when no scanning library is available. Each iterator call logs a warning
 * and yields nothing, so a provider built on it has an empty descriptor map.
 */
package de.cyridex.opc.descriptor;

import de.cyridex.opc.common.OPCInterface;

import java.util.Collections;
import java.util.Iterator;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class NopOPCInterfaceLister implements OPCInterfaceLister
{
    @Override
    public Iterator<Class<? extends OPCInterface>> iterator()
    {
        log.warn ( "you are trying to use the NopOPCInterfaceLister. The result will be empty" );
        return Collections.emptyIterator();
    }
}
