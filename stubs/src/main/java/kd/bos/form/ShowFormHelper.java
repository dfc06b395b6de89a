/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /** A list of the entity's records, for selection when lookUp. */
    public static ListShowParameter createShowListForm(String entity, boolean multiSelect, int f7Style, boolean lookUp) {
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_list");
        p.setBillFormId(entity);
        p.setMultiSelect(multiSelect);
        p.setLookUp(lookUp);
        return p;
    }
}
