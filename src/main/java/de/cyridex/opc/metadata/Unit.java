package de.cyridex.opc.metadata;

import javax.xml.bind.annotation.XmlValue;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Unit of a Tag, written as the element's text, e.g. "mm/s".
 */
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public class Unit {

	protected String text;

	@XmlValue
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
