/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.mvc.list;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

/** A list of an entity's records; its plug-ins are the list plug-ins of the entity's metadata. */
public class ListView extends FormView {

    public ListView(ListShowParameter parameter, FormView parent) {
        super(parameter, parent);
    }

    public String getBillFormId() {
        return ((ListShowParameter) parameter).getBillFormId();
    }

    @Override
    public String getEntityId() {
        return getBillFormId();
    }

    @Override
    protected String pluginsKey() {
        return "listPlugins";
    }

    @Override
    protected void loadData() {
    }
}
