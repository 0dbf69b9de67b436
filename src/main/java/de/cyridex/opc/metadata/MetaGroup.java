/*
 * Models a tree of metadata groups that JAXB can read from and write to XML. Each group has name,
 * descr and type attributes, nested "child" groups and "tag" leaves. A tree can be filled by JAXB
 * through the annotated setters, or in code through the add methods, which append to the current
 * lists. printNode walks the tree depth first and indents three spaces per level. equals and
 * hashCode cover the whole subtree, so their cost grows with the size of the tree.
 */
package de.cyridex.opc.metadata;

import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MetaGroup {
	
	private String name;
	private String descr;
	private MetaGroupType type;
	private List<MetaGroup> childGroups = new LinkedList<MetaGroup>();
	private List<Tag> childTags = new LinkedList<Tag>();
	
	/**
	 * JAXB needs a no-arg constructor; it defaults the type to ROOT, so a group read without a
	 * type attribute counts as a root.
	 */
	public MetaGroup() {
		type = MetaGroupType.ROOT;
	}
	
	/**
	 * this() runs first, so the type given here replaces the ROOT default.
	 */
	public MetaGroup(String name, MetaGroupType type) {
		this();
		this.name = name;
		this.type = type;
	}
	
	public void addChildTag(Tag t){
		childTags.add(t);
	}
	
	public void addChildGroup(MetaGroup mg){
		childGroups.add(mg);
	}
	
	public List<MetaGroup> getChildGroups() {
		return childGroups;
	}
	
	public List<Tag> getChildTags() {
		return childTags;
	}
	
	public String getDescr() {
		return descr;
	}
	
	public String getName() {
		return name;
	}
	
	public MetaGroupType getType() {
		return type;
	}
	
	@XmlElement(name="child")
	public void setChildGroups(List<MetaGroup> childGroups) {
		this.childGroups = childGroups;
	}
	
	@XmlElement(name="tag")
	public void setChildTags(List<Tag> childTags) {
		this.childTags = childTags;
	}
	
	@XmlAttribute
	public void setDescr(String descr) {
		this.descr = descr;
	}
	@XmlAttribute
	public void setName(String name) {
		this.name = name;
	}
	
	@XmlAttribute
	public void setType(MetaGroupType type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return toString(0);
	}
	
	/**
	 * Prints this group at depth i, then each subgroup's whole subtree at i+1, and only then this
	 * group's tags at i+1. A group's tags therefore appear after all output of its nested
	 * subgroups.
	 */
	public void printNode(int i, PrintStream out){
		out.println(this.toString(i));
		for(MetaGroup mg: getChildGroups()){
			mg.printNode(i+1, out);
		}
		for(Tag t: getChildTags()){
			out.println(t.toString(i+1));
		}
	}
	
	/**
	 * Builds two lines: the indent, " G " and the name, then a newline, three spaces, the indent
	 * and the description. For i=1, name "A" and descr "d" this gives "    G A" and then "
	 * d". A null name or descr is appended as "null".
	 */
	private String toString(int i){
		StringBuilder sb = new StringBuilder();
		for(int idx=0; idx<i; idx++) sb.append("   ");
		// The indent is copied before the name is appended, so the description line reuses only
		// the indentation.
		final StringBuilder sb2 = new StringBuilder(sb);
		sb.append(" G ").append(getName());
		sb2.append(getDescr());
		sb.append("\n   ").append(sb2);
		return sb.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((childGroups == null) ? 0 : childGroups.hashCode());
		result = prime * result + ((childTags == null) ? 0 : childTags.hashCode());
		result = prime * result + ((descr == null) ? 0 : descr.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MetaGroup other = (MetaGroup) obj;
		if (childGroups == null) {
			if (other.childGroups != null)
				return false;
		} else if (!childGroups.equals(other.childGroups))
			return false;
		if (childTags == null) {
			if (other.childTags != null)
				return false;
		} else if (!childTags.equals(other.childTags))
			return false;
		if (descr == null) {
			if (other.descr != null)
				return false;
		} else if (!descr.equals(other.descr))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		// Enum constants are singletons, so comparing by identity is enough.
		if (type != other.type)
			return false;
		return true;
	}

}
