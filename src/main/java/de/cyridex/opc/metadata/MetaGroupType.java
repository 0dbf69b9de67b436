/*
 * Kinds of MetaGroup; a new MetaGroup starts as ROOT.
 */
package de.cyridex.opc.metadata;

public enum MetaGroupType {
	ROOT, TAGTYPE, ANLAGE, JOB, SENSOR, CHARACTERISTIC, TAGGRUPPE 
}
