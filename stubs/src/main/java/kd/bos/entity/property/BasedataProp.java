/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.property;

/** A reference to a record of another entity (basedata, mulbasedata or org). */
public class BasedataProp extends FieldProp {
    private final String baseEntityId;

    public BasedataProp(String name, String type, String baseEntityId) {
        super(name, type);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
