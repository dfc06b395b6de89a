package kd.bamp.bastax;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The one place where tests seed and read data: records from key/value pairs, stored as the host stores them. */
public final class TestData {
    private TestData() {
    }

    public static void reset() {
        Store.clear();
    }

    /** A new, unsaved record of the entity with the given key/value pairs (dates as "yyyy-MM-dd"). */
    public static DynamicObject make(String entity, Object... kv) {
        return set(new DynamicObject(Meta.type(entity)), kv);
    }

    public static DynamicObject set(DynamicObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Stores a new record and returns it with its id. */
    public static DynamicObject save(String entity, Object... kv) {
        return store(make(entity, kv));
    }

    public static DynamicObject store(DynamicObject o) {
        return SaveServiceHelper.save(new DynamicObject[]{o})[0];
    }

    /** Adds a row to an entry of the record and returns the record. */
    public static DynamicObject row(DynamicObject o, String entry, Object... kv) {
        set(o.getDynamicObjectCollection(entry).addNew(), kv);
        return o;
    }

    /** A field's value on an open form, a basedata value by its pk; row -1 is the header. */
    public static Object get(FormView v, String key, int row) {
        Object o = v.getModel().getValue(key, row);
        return o instanceof DynamicObject ? ((DynamicObject) o).getPkValue() : o;
    }

    public static Object get(FormView v, String key) {
        return get(v, key, -1);
    }

    public static long id(DynamicObject o) {
        return o.getLong("id");
    }

    /** The stored copy, or null. */
    public static DynamicObject load(String entity, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    public static OperationResult run(String op, String entity, DynamicObject... records) {
        return run(op, entity, OperateOption.create(), records);
    }

    public static OperationResult run(String op, String entity, OperateOption option, DynamicObject... records) {
        return OperationServiceHelper.executeOperate(op, entity, records, option);
    }

    /** The messages given for one record. */
    public static List<String> errorsOf(OperationResult r, Object pk) {
        return r.getAllErrorOrValidateInfo().stream().filter(e -> Store.normPk(pk).equals(Store.normPk(e.getPkValue())))
                .map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }
}
