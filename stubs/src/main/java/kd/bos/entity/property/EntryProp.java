/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entry (or a multi-basedata field's rows): a collection of rows of its own type. */
public class EntryProp implements IDataEntityProperty {
    private final String name;
    private final DynamicObjectType itemType;

    public EntryProp(String name, DynamicObjectType itemType) {
        this.name = name;
        this.itemType = itemType;
    }

    @Override
    public String getName() {
        return name;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
