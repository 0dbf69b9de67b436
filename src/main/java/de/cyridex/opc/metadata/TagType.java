/*
 * Kinds of Tag, held in Tag's type attribute.
 */
package de.cyridex.opc.metadata;

public enum TagType {
	VISU, 
	SPECTRUM,
	CONTROL
}
