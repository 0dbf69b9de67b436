/*
 * A leaf of the metadata tree with index, varname, kennung, tag type and unit. Through the
 * annotated getters, JAXB maps the first four to attributes and unit to an element. Lombok
 * generates an all-fields constructor, the no-arg constructor JAXB needs, and equals and hashCode
 * over all five fields.
 */
package de.cyridex.opc.metadata;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
public class Tag {
	
	protected Integer index;
	protected String varname;
	protected String kennung;
	protected TagType type;
	protected Unit unit;
	
	/**
	 * Leaves unit null.
	 */
	public Tag(Integer index, String varname, String kennung, TagType type) {
		super();
		this.index = index;
		this.varname = varname;
		this.kennung = kennung;
		this.type = type;
	}

	@XmlAttribute
	public String getKennung() {
		return kennung;
	}
	
	@XmlAttribute
	public String getVarname() {
		return varname;
	}

	@XmlElement
	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		this.unit = unit;
	}

	public void setKennung(String kennung) {
		this.kennung = kennung;
	}

	public void setVarname(String varname) {
		this.varname = varname;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	@XmlAttribute
	public Integer getIndex() {
		return index;
	}

	public void setType(TagType type) {
		this.type = type;
	}

	@XmlAttribute
	public TagType getType() {
		return type;
	}
	
	/**
	 * Uses the same two-line layout as MetaGroup, marked " T ", with kennung on the first line and
	 * varname below. Being protected, it stays callable from MetaGroup.printNode in the same
	 * package.
	 */
	protected String toString(int i){
		StringBuilder sb = new StringBuilder();
		for(int idx=0; idx<i; idx++) sb.append("   ");
		final StringBuilder sb2 = new StringBuilder(sb);
		sb.append(" T ").append(getKennung());
		sb2.append(getVarname());
		sb.append("\n   ").append(sb2);
		return sb.toString();
	}
	
}
