/*
 * JAXB root element ErrorReport holding a mutable list of service errors that starts empty.
 */
package de.cyridex.opc.errorreporting;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ErrorReport")
public class ErrorReport {
	List <ServiceError> error = new ArrayList<ServiceError>();

	
	public List <ServiceError> getError() {
		return error;
	}

	/**
	 * Elements are named by class: ServiceConfigError entries marshal as ConfigError and
	 * ServiceError entries as ServiceError. Unmarshalling maps each name back to its class.
	 */
	@XmlElements( { @XmlElement(name="ServiceError",type=ServiceError.class), 
		    		@XmlElement(name="ConfigError",type=ServiceConfigError.class) }
	)
	public void setError(List <ServiceError> error) {
		this.error = error;
	}
	
}
