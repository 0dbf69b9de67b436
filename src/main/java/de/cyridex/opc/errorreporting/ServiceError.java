/*
 * JAXB-mapped error record exposing type, host and tagid as attributes. Each constructor sets a
 * different subset, leaving host null and tagid 0 when they are not given.
 */
package de.cyridex.opc.errorreporting;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ServiceError")
public class ServiceError {
	String type;
	String host;
	int tagid;
	

	/**
	 * JAXB needs this no-argument constructor; it sets the default type to ServiceError.
	 */
	public ServiceError () {
		type = "ServiceError";
	}

	@XmlAttribute(name = "host")
	public void setHost(String host) {
		this.host = host;
	}
	
	public ServiceError (String type) {
		this.type = type;
	}

	public ServiceError (int tagid, String type) {
		this.type = type;
		this.tagid = tagid;
	}

	public ServiceError(String host, String type) {
		this.host = host;
		this.type = type;
	}

	/**
	 * Because tagid is a primitive int, it is always present and reads 0 when never set.
	 */
	@XmlAttribute(name = "tagid")
	public int getTagid() {
		return tagid;
	}
	
	@XmlAttribute(name = "type")
	public String getType() {
		return type;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHost() {
		return host;
	}
}
