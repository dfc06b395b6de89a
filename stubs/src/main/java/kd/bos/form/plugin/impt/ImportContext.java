/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.plugin.impt;

import java.util.HashMap;
import java.util.Map;

import kd.bos.mvc.form.FormView;

/** What an import knows: the form, its opened view (whose plug-ins see each row) and the options (importtype, ...). */
public class ImportContext {
    private final String formId;
    private final Map<String, Object> option = new HashMap<>();
    private FormView view;

    public ImportContext(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public Map<String, Object> getOption() {
        return option;
    }

    public FormView getView() {
        return view;
    }

    public void setView(FormView view) {
        this.view = view;
    }
}
