/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.datamodel;

/** A basedata field of an import row that is looked up: the field and the entity it refers to. */
public class BasedataItem {
    private final String fieldKey;
    private final String entityNumber;

    public BasedataItem(String fieldKey, String entityNumber) {
        this.fieldKey = fieldKey;
        this.entityNumber = entityNumber;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
