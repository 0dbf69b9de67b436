/*
 * Configuration error that adds tags, each marshalled as a Tag element. Its no-argument
 * constructor sets the type to ConfigError.
 */
package de.cyridex.opc.errorreporting;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ConfigError")
public class ServiceConfigError extends ServiceError {

	List <String> tags;

	public ServiceConfigError() {
		super("ConfigError");
	}

	public ServiceConfigError(String type) {
		super(type);
	}

	public List <String> getTags() {
		// Creating the list on first access lets callers add tags without calling setTags first.
		if (tags == null) tags = new ArrayList <String>();
		return tags;
	}
	
	@XmlElement (name = "Tag")
	public void setTags(List <String> tags) {
		this.tags = tags;
	}
}
