/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.host.Imports;
import kd.bos.host.Meta;

/**
 * A form's import plug-in: what the import screen offers (override fields, key fields, import type,
 * locked options) and the steps over the rows (beforeSave, then save through the form's save operation).
 */
public class BatchImportPlugin {
    protected ImportContext ctx;

    public void setContext(ImportContext ctx) {
        this.ctx = ctx;
    }

    public ImportContext getContext() {
        return ctx;
    }

    /** The fields an override import may write: every field and entry of the form. */
    public List<ComboItem> getOverrideFieldsConfig() {
        List<ComboItem> items = new ArrayList<>();
        for (IDataEntityProperty p : Meta.type(ctx.getFormId()).getProperties().values()) {
            items.add(new ComboItem(new LocaleString(p.getName()), p.getName()));
        }
        return items;
    }

    /** The fields, comma separated, on which an override import finds the stored record. */
    public String getDefaultKeyFields() {
        return "number";
    }

    public String getDefaultImportType() {
        return "new";
    }

    /** The import screen's options that the user may not change. */
    public List<String> getDefaultLockUIs() {
        return new ArrayList<>();
    }

    protected void beforeSave(List<ImportBillData> rows, ImportLogger logger) {
    }

    protected ApiResult save(List<ImportBillData> rows, ImportLogger logger) {
        return Imports.save(this, rows, logger);
    }

    /** The host runs the rows that passed the row checks: beforeSave, then save. */
    public ApiResult importRows(List<ImportBillData> rows, ImportLogger logger) {
        beforeSave(rows, logger);
        return save(rows, logger);
    }
}
