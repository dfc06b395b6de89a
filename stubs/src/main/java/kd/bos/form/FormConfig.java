/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form;

/** The form configuration of an entity's list: the list form that its F7 opens. */
public class FormConfig {
    private final String f7ListFormId;

    public FormConfig(String f7ListFormId) {
        this.f7ListFormId = f7ListFormId;
    }

    public String getF7ListFormId() {
        return f7ListFormId;
    }
}
