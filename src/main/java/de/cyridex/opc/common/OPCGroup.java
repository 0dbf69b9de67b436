/*
 * Holds a named set of tags in insertion order and forwards group reads to the group interface it
 * takes from its device when constructed. Tags added through addTag are also registered with that
 * group interface, while addTagFromDevice only records them locally.
 */
package de.cyridex.opc.common;

import de.cyridex.opc.OPCException;
import de.cyridex.opc.OPCTag;
import de.cyridex.opc.OPCValue;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.Data;

@Data
public class OPCGroup {

    OPCGroupInterface groupdevice;
    OPCInterface opcdevice;
    String name;
    LinkedHashMap<String, OPCTag> configuredTags;

    public OPCGroup(String group, OPCInterface device) {
        this.name = group;
        this.configuredTags = new LinkedHashMap<>();
        this.groupdevice = device.getGroupInteface();
        this.opcdevice = device;
    }

    public void addTag(OPCTag tag) {
        // containsValue scans the map by tag equality, so a different tag that has an id already
        // in use overwrites the earlier entry.
        if (!configuredTags.containsValue(tag)) {
            configuredTags.put(tag.getId(), tag);
            groupdevice.addTag(this, tag);
        }
    }

    public void addTagFromDevice(OPCTag tag) {
        if (!configuredTags.containsValue(tag)) {
            configuredTags.put(tag.getId(), tag);
        }
    }

    public List<OPCValue> syncRead() throws OPCException {
        return groupdevice.syncRead(this);
    }

    public OPCValue read(OPCTag tag) throws OPCException {
        return groupdevice.read(this, tag);
    }

    public Collection<OPCTag> getTags() {
        return configuredTags.values();
    }
}
