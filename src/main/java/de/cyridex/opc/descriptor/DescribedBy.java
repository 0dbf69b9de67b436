/*
 * Annotation naming a descriptor class plus an optional name that defaults to empty.
 */
package de.cyridex.opc.descriptor;

public @interface DescribedBy {

    Class<? extends OPCInterfaceDescriptor<?>> value();
    
    String name() default "";
    
}
