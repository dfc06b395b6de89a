/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A field of an entity: its key, its type (text, combo, boolean, date, number, integer, basedata, mulbasedata, org). */
public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String type;
    private boolean mustInput;

    public FieldProp(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
