/*
 * Lists OPCInterface implementations under de.cyridex.opc.device with Spring's classpath scanner,
 * then loads each found bean definition back into a Class.
 */
package de.cyridex.opc.descriptor;

import de.cyridex.opc.common.OPCInterface;

import java.util.HashSet;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

@Slf4j
class SpringOPCInterfaceLister extends AbstractOPCInterfaceLister {
    
    @Override
    Iterable<Class<? extends OPCInterface>> getInterfaces() {
        // Passing false disables Spring's default stereotype filters, so only the assignable-type
        // filter added below selects candidates.
        final ClassPathScanningCandidateComponentProvider cpscpp = 
            new ClassPathScanningCandidateComponentProvider ( false );
        
        cpscpp.addIncludeFilter ( new AssignableTypeFilter ( OPCInterface.class ) );
        final Set<BeanDefinition> bdSet = 
            cpscpp.findCandidateComponents ( "de.cyridex.opc.device" );
        
        final Set<Class<? extends OPCInterface>> ifaces = new HashSet<>();
        for ( final BeanDefinition bd : bdSet ) {
            final String className = bd.getBeanClassName();
            try {
                // Loading also initialises the class. Any Exception here is logged and only that
                // class is skipped, so the rest of the scan continues.
                final Class<?> cl = Class.forName ( className );
                // Re-checking on the loaded class makes the unchecked cast below hold.
                if ( OPCInterface.class.isAssignableFrom ( cl ) ) {
                    final Class<? extends OPCInterface> ifaceClass = 
                        (Class<? extends OPCInterface>)cl;
                    ifaces.add ( ifaceClass );
                }

            } catch ( final Exception e ) {
                log.warn ( "cannot initialize class: " + className, e );
            }
        }
        return ifaces;
    }
    
}
