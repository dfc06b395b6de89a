/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.imptapi.RowMapper;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

/**
 * Runs an import as the host does: each row (a bill as JSON) goes to the form plug-ins' beforeImportData
 * (a cancel logs its messages and drops the row), then the import plug-in's beforeSave and save. Save
 * looks up basedata given by number (or by id, "importprop": "id"), lets the form plug-ins narrow the
 * candidates (queryImportBasedata), and runs the form's save operation with the option importtype; an
 * override import ("override", "overridenew") writes the override fields into the record matched on
 * the key fields ("override" alone adds no new record).
 */
public final class Imports {
    private Imports() {
    }

    /**
     * The form's import plug-in (metadata "importPlugins", else the plain one) for an import of that type;
     * where the plug-in locks the import type (radiofield), its default type.
     */
    public static BatchImportPlugin plugin(String formId, String importType) {
        JSONArray names = Meta.raw(formId).getJSONArray("importPlugins");
        BatchImportPlugin p = names == null || names.isEmpty() ? new BatchImportPlugin() : Plugins.create(names.getString(0));
        p.setContext(new ImportContext(formId));
        boolean locked = p.getDefaultLockUIs().contains("radiofield");
        p.getContext().getOption().put("importtype", importType != null && !locked ? importType : p.getDefaultImportType());
        return p;
    }

    /** Imports the rows (row i has index i in the log); importType null takes the plug-in's default. */
    public static ImportLogger run(String formId, String importType, List<JSONObject> rows) {
        BatchImportPlugin plugin = plugin(formId, importType);
        FormView view = Host.openForm(formId, null, null);
        plugin.getContext().setView(view);
        ImportLogger logger = new ImportLogger();
        List<ImportBillData> datas = new ArrayList<>();
        for (int n = 0; n < rows.size(); n++) {
            int i = n;
            BeforeImportDataEventArgs e = new BeforeImportDataEventArgs(rows.get(i));
            view.fire(p -> p.beforeImportData(e));
            if (e.isCancel()) {
                List<String> ms = e.getCancelMessages().isEmpty() ? List.of("The row was cancelled.") : e.getCancelMessages();
                ms.forEach(m -> logger.log(i, m));
                logger.fail();
            } else {
                datas.add(new ImportBillData(rows.get(i), i));
            }
        }
        plugin.importRows(datas, logger);
        return logger;
    }

    /** The import's save: rows become records (new or matched) and go through the form's save operation. */
    public static ApiResult save(BatchImportPlugin plugin, List<ImportBillData> rows, ImportLogger logger) {
        ImportContext ctx = plugin.getContext();
        String formId = ctx.getFormId();
        String type = String.valueOf(ctx.getOption().get("importtype"));
        boolean override = "override".equals(type) || "overridenew".equals(type);
        List<String> keys = Arrays.asList(plugin.getDefaultKeyFields().split(","));
        Set<String> fields = plugin.getOverrideFieldsConfig().stream().map(ComboItem::getValue).collect(Collectors.toSet());
        List<DynamicObject> records = new ArrayList<>();
        Map<Object, Integer> indexOf = new HashMap<>();
        for (ImportBillData d : rows) {
            DynamicObject o = new DynamicObject(Meta.type(formId));
            String error = fill(ctx.getView(), o, d.getData());
            if (error != null) {
                logger.log(d.getStartIndex(), error).fail();
                continue;
            }
            DynamicObject stored = override ? match(formId, keys, o) : null;
            if (stored != null) {
                for (String k : d.getData().keySet()) {
                    if (fields.contains(k)) {
                        stored.set(k, o.get(k));
                    }
                }
                o = stored;
            } else if ("override".equals(type)) {
                logger.log(d.getStartIndex(), "No stored record matches " + keys + ".").fail();
                continue;
            } else {
                o.set("id", Store.newId());
            }
            records.add(o);
            indexOf.put(Store.normPk(o.getPkValue()), d.getStartIndex());
        }
        OperateOption option = OperateOption.create();
        option.setVariableValue("importtype", type);
        OperationResult r = Operations.run("save", formId, records.toArray(new DynamicObject[0]), option);
        Set<Object> done = r.getSuccessPkIds().stream().map(Store::normPk).collect(Collectors.toSet());
        for (OperateErrorInfo e : r.getAllErrorOrValidateInfo()) {
            done.add(Store.normPk(e.getPkValue()));
            logger.log(indexOf.get(Store.normPk(e.getPkValue())), e.getMessage()).fail();
        }
        // rows that neither saved nor failed on their own (a cancel or a fatal error stopped all)
        indexOf.forEach((pk, i) -> {
            if (!done.contains(pk)) {
                logger.log(i, r.getMessage()).fail();
            }
        });
        return r.isSuccess() ? ApiResult.success(r.getSuccessPkIds()) : ApiResult.fail(r.getMessage());
    }

    /** The stored record whose key fields equal the row's, or null. */
    private static DynamicObject match(String formId, List<String> keys, DynamicObject row) {
        for (DynamicObject s : Store.find(formId, new QFilter[0])) {
            if (keys.stream().allMatch(k -> Objects.equals(plain(s.get(k)), plain(row.get(k))))) {
                return s;
            }
        }
        return null;
    }

    private static Object plain(Object v) {
        return v instanceof DynamicObject ? Store.normPk(v) : v;
    }

    /**
     * Sets the row's values on the record, entries and basedata included; on the header the form
     * plug-ins may narrow the basedata candidates first. Returns what could not be found, else null.
     */
    private static String fill(FormView view, DynamicObject o, JSONObject row) {
        Map<BasedataItem, List<Object>> found = new LinkedHashMap<>();
        for (String key : row.keySet()) {
            IDataEntityProperty p = o.getDataEntityType().getProperty(key);
            Object v = row.get(key);
            if (p instanceof MulBasedataProp) {
                List<Object> pks = new ArrayList<>();
                String entity = ((MulBasedataProp) p).getBaseEntityId();
                for (String n : number(v, entity).split(",")) {
                    List<Object> c = candidates(entity, n.trim(), false);
                    if (c.isEmpty()) {
                        return notFound(key, n);
                    }
                    pks.add(c.get(0));
                }
                o.set(key, pks.toArray());
            } else if (p instanceof EntryProp && v instanceof JSONArray) {
                DynamicObjectCollection coll = o.getDynamicObjectCollection(key);
                for (Object r : (JSONArray) v) {
                    DynamicObject er = coll.addNew();
                    if (((JSONObject) r).get("id") != null) {
                        er.set("id", Store.normPk(((JSONObject) r).get("id")));
                    }
                    String error = fill(null, er, (JSONObject) r);
                    if (error != null) {
                        return error;
                    }
                }
            } else if (p instanceof BasedataProp) {
                String entity = ((BasedataProp) p).getBaseEntityId();
                String n = number(v, entity);
                if (!n.isEmpty()) {
                    List<Object> c = candidates(entity, n, isById(v, entity));
                    if (c.size() == 1 && v instanceof JSONObject) {
                        ((JSONObject) v).putIfAbsent("id", c.get(0));
                    }
                    found.put(new BasedataItem(key, entity), c);
                }
            } else if (p != null) {
                o.set(key, v);
            }
        }
        if (view != null && !found.isEmpty()) {
            QueryImportBasedataEventArgs e = new QueryImportBasedataEventArgs(new RowMapper(row), found);
            view.fire(pl -> pl.queryImportBasedata(e));
        }
        for (Map.Entry<BasedataItem, List<Object>> f : found.entrySet()) {
            if (f.getValue().isEmpty()) {
                return notFound(f.getKey().getFieldKey(), number(row.get(f.getKey().getFieldKey()), f.getKey().getEntityNumber()));
            }
            o.set(f.getKey().getFieldKey(), f.getValue().get(0));
        }
        return null;
    }

    /** The entity's number field: fnumber where the entity has one, else number. */
    private static String numberField(String entity) {
        return Meta.type(entity).getProperty("fnumber") != null ? "fnumber" : "number";
    }

    private static boolean isById(Object v, String entity) {
        return v instanceof JSONObject && ("id".equals(((JSONObject) v).getString("importprop"))
                || ((JSONObject) v).get(numberField(entity)) == null);
    }

    /** The number (under the entity's number field), or the id when given by id, of a basedata cell. */
    private static String number(Object v, String entity) {
        Object n = v instanceof JSONObject ? (isById(v, entity) ? ((JSONObject) v).get("id") : ((JSONObject) v).get(numberField(entity))) : v;
        return n == null ? "" : String.valueOf(n);
    }

    /** The pks of the records of the entity with that number (or id). */
    private static List<Object> candidates(String entity, String n, boolean byId) {
        if (byId) {
            return Store.get(entity, n) == null ? new ArrayList<>() : new ArrayList<>(List.of(Store.normPk(n)));
        }
        return Store.find(entity, new QFilter[]{new QFilter(numberField(entity), "=", n)}).stream()
                .map(DynamicObject::getPkValue).collect(Collectors.toCollection(ArrayList::new));
    }

    private static String notFound(String key, String number) {
        return key + ": " + number + " not found.";
    }
}
