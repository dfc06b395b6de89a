/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {

    public IDataEntityProperty getProperty() {
        return getView().getModel().getProperty(getKey());
    }

    public String getFieldKey() {
        return getKey();
    }
}
