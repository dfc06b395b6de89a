/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;

/**
 * Runs an operation as the host does: the op plug-ins that the entity's metadata names on it, their
 * validators (records with errors are left out, a fatal error stops all), beforeExecuteOperationTransaction
 * (a cancel stops all), then the operation's effect on the store.
 */
public final class Operations {
    private Operations() {
    }

    /** The operation's kind from the metadata ("type"), or its key when the metadata does not name it. */
    public static String type(String entity, String key) {
        JSONObject op = operation(entity, key);
        return op != null && op.getString("type") != null ? op.getString("type") : key;
    }

    private static JSONObject operation(String entity, String key) {
        JSONObject m = Meta.raw(entity);
        JSONObject ops = m == null ? null : m.getJSONObject("operations");
        return ops == null ? null : ops.getJSONObject(key);
    }

    public static OperationResult run(String key, String entity, DynamicObject[] records, OperateOption option) {
        OperateOption opt = option == null ? OperateOption.create() : option;
        OperationResult result = new OperationResult();
        JSONObject op = operation(entity, key);
        JSONArray names = op == null ? null : op.getJSONArray("plugins");
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        if (names != null) {
            names.forEach(n -> plugins.add(Plugins.create(String.valueOf(n))));
        }
        try {
            for (AbstractOperationServicePlugIn p : plugins) {
                p.setOption(opt);
                p.onPreparePropertys(new PreparePropertysEventArgs());
            }
            AddValidatorsEventArgs va = new AddValidatorsEventArgs();
            plugins.forEach(p -> p.onAddValidators(va));
            ExtendedDataEntity[] all = new ExtendedDataEntity[records.length];
            for (int i = 0; i < records.length; i++) {
                all[i] = new ExtendedDataEntity(records[i], i);
            }
            Set<ExtendedDataEntity> failed = new HashSet<>();
            boolean fatal = false;
            for (AbstractValidator v : va.getValidators()) {
                v.setDataEntities(all);
                v.setOption(opt);
                v.validate();
                for (Object[] err : v.getErrors()) {
                    ExtendedDataEntity ext = (ExtendedDataEntity) err[0];
                    failed.add(ext);
                    result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(ext.getBillPkId(), (String) err[1]));
                    fatal |= (Boolean) err[2];
                }
            }
            if (fatal) {
                result.setSuccess(false);
                return result;
            }
            List<ExtendedDataEntity> valid = new ArrayList<>(Arrays.asList(all));
            valid.removeAll(failed);
            BeforeOperationArgs before = new BeforeOperationArgs(key, valid);
            for (AbstractOperationServicePlugIn p : plugins) {
                p.beforeExecuteOperationTransaction(before);
                if (before.isCancel()) {
                    result.setSuccess(false);
                    result.setMessage(before.getCancelMessage());
                    return result;
                }
            }
            String type = type(entity, key);
            for (ExtendedDataEntity ext : valid) {
                effect(type, entity, ext.getDataEntity());
                result.getSuccessPkIds().add(ext.getBillPkId());
            }
            result.setSuccess(failed.isEmpty());
        } catch (KDBizException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /** Whether the operation's kind acts on stored records (save, delete, status and enable changes). */
    public static boolean onRecords(String type) {
        return List.of("save", "submit", "unsubmit", "audit", "unaudit", "delete", "enable", "disable").contains(type);
    }

    private static void effect(String type, String entity, DynamicObject o) {
        String[] status = {"submit", "B", "unsubmit", "A", "audit", "C", "unaudit", "B"};
        for (int i = 0; i < status.length; i += 2) {
            if (status[i].equals(type)) {
                o.set("status", status[i + 1]);
                Store.save(o);
            }
        }
        if ("enable".equals(type) || "disable".equals(type)) {
            o.set("enable", "enable".equals(type) ? "1" : "0");
            Store.save(o);
        } else if ("save".equals(type)) {
            Store.save(o);
        } else if ("delete".equals(type)) {
            Store.delete(entity, o.getPkValue());
        }
    }
}
