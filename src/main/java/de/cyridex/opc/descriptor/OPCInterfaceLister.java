/*
 * A lister is just an iterable of OPCInterface implementation classes.
 */
package de.cyridex.opc.descriptor;

import de.cyridex.opc.common.OPCInterface;

interface OPCInterfaceLister extends Iterable<Class<? extends OPCInterface>> {
}
