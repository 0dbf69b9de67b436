/*
 * Contract through which an OPCGroup registers its tags and reads them, either all together or one
 * tag at a time.
 */
package de.cyridex.opc.common;

import de.cyridex.opc.OPCException;
import de.cyridex.opc.OPCTag;
import de.cyridex.opc.OPCValue;

import java.util.List;

public interface OPCGroupInterface {
    public OPCGroup addGroup(String name);

    public void addTag(OPCGroup group, OPCTag tag);

    public List<OPCValue> syncRead(OPCGroup group) throws OPCException;

    public OPCValue read(OPCGroup group, OPCTag tag) throws OPCException;
}
