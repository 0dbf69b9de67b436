/*
 * Holds a tag id with a from/to range of doubles as a serializable record that JAXB maps to a
 * Blockinfo element.
 */
package de.cyridex.opc;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Getter;
import lombok.Setter;

@XmlRootElement(name="Blockinfo")
@XmlAccessorType(XmlAccessType.NONE)
public class OPCBlockInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@XmlAttribute(name="tagid") @Getter @Setter private String tagId;
	@XmlAttribute(name="from") @Getter @Setter private double from;
	@XmlAttribute(name="to") @Getter @Setter private double to;
}
