/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Org services over the stand-in entities: bos_org (an org without parent is the root),
 * bos_org_delegation, the org view schemas bos_org_viewschema and their org structures
 * bos_org_structure (per view: org and parent org; the top org has none). An org duty is the view
 * named by its number.
 */
public class OrgUnitServiceHelper {
    private static final String SCHEMA = "bos_org_viewschema";
    private static final String STRUCTURE = "bos_org_structure";

    /** The orgs that the org delegates to, from one view type to another. */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId) {
        QFilter filter = new QFilter("fromorg", "=", orgId).and("fromviewtype", "=", fromViewType).and("toviewtype", "=", toViewType);
        return QueryServiceHelper.query("bos_org_delegation", "toorg", filter.toArray()).stream()
                .map(r -> r.getLong("toorg")).collect(Collectors.toList());
    }

    /** The root org: the org without a parent org (the first stored, when there are several). */
    public static Long getRootOrgId() {
        List<DynamicObject> roots = Store.find("bos_org", QFilter.isNull("parent").toArray());
        return roots.isEmpty() ? null : roots.get(0).getLong("id");
    }

    /** The orgs of a view; the stand-in keeps no frozen orgs, so the flag changes nothing. */
    public static List<Long> getAllOrgByViewId(long viewId, boolean includeFreeze) {
        return structures(viewId).stream().map(r -> r.getLong("org")).collect(Collectors.toList());
    }

    /** Stores a view schema: the stored one of the id, or a new one (with customId as its id). */
    public static OrgApiResult saveOrgViewSchema(ViewSchemaParam param) {
        if (param.getNumber() == null || param.getNumber().trim().isEmpty() || param.getName() == null || param.getName().trim().isEmpty()) {
            return new OrgApiResult(false, "视图编码和名称不能为空。");
        }
        boolean stored = param.getId() != null && param.getId() != 0L;
        Long id = stored ? param.getId() : param.getCustomId();
        DynamicObject schema = id == null ? null : Store.get(SCHEMA, id);
        if (stored && schema == null) {
            return new OrgApiResult(false, "视图不存在：" + id);
        }
        if (!stored && schema != null) {
            return new OrgApiResult(false, "视图已存在：" + id);
        }
        boolean clash = Store.find(SCHEMA, new QFilter("number", "=", param.getNumber()).toArray()).stream()
                .anyMatch(o -> !Objects.equals(o.getLong("id"), id));
        if (clash) {
            return new OrgApiResult(false, "视图编码已存在：" + param.getNumber());
        }
        if (schema == null) {
            schema = new DynamicObject(Meta.type(SCHEMA));
            schema.set("id", id);
        }
        schema.set("number", param.getNumber());
        schema.set("name", param.getName());
        schema.set("viewtype", param.getViewType());
        Store.save(schema);
        return new OrgApiResult(true, null);
    }

    /** Deletes the view schemas with their org structures. */
    public static void deleteOrgViewSchema(List<Long> ids) {
        for (Long id : ids) {
            structures(id).forEach(r -> Store.delete(STRUCTURE, r.getPkValue()));
            Store.delete(SCHEMA, id);
        }
    }

    /** Makes the org the top org of its view, which must have none yet. */
    public static void addDutyRoot(OrgParam param) {
        DynamicObject view = view(param);
        if (view != null && checkOrg(param) && notInView(param, view)) {
            if (structures(view.getLong("id")).stream().anyMatch(r -> r.get("parent") == null)) {
                fail(param, "视图已有根组织。");
            } else {
                addStructure(view, param, null);
            }
        }
    }

    /** Adds each org to its view under its parent, which must be in the view. */
    public static void addDuty(List<OrgParam> params) {
        for (OrgParam param : params) {
            DynamicObject view = view(param);
            if (view != null && checkOrg(param) && notInView(param, view)) {
                if (structure(view.getLong("id"), param.getParentId()) == null) {
                    fail(param, "上级组织不在视图中：" + param.getParentId());
                } else {
                    addStructure(view, param, param.getParentId());
                }
            }
        }
    }

    /** Moves each org of its view under its new parent, which must be in the view and not below the org. */
    public static void update(List<OrgParam> params) {
        for (OrgParam param : params) {
            DynamicObject view = view(param);
            DynamicObject row = view == null ? null : inView(param, view);
            if (row == null) {
                continue;
            }
            long viewId = view.getLong("id");
            DynamicObject parent = structure(viewId, param.getParentId());
            while (parent != null && parent.getLong("org") != param.getId() && parent.get("parent") != null) {
                parent = structure(viewId, parent.getLong("parent"));
            }
            if (parent == null || parent.getLong("org") == param.getId()) {
                fail(param, "上级组织无效：" + param.getParentId());
            } else {
                row.set("parent", param.getParentId());
                Store.save(row);
                param.setSuccess(true);
            }
        }
    }

    /** Removes each org from its view. */
    public static void deleteDuty(List<OrgParam> params) {
        for (OrgParam param : params) {
            DynamicObject view = view(param);
            DynamicObject row = view == null ? null : inView(param, view);
            if (row != null) {
                Store.delete(STRUCTURE, row.getPkValue());
                param.setSuccess(true);
            }
        }
    }

    private static List<DynamicObject> structures(long viewId) {
        return Store.find(STRUCTURE, new QFilter("view", "=", viewId).toArray());
    }

    private static DynamicObject structure(long viewId, long orgId) {
        return structures(viewId).stream().filter(r -> r.getLong("org") == orgId).findFirst().orElse(null);
    }

    private static DynamicObject view(OrgParam param) {
        List<DynamicObject> views = Store.find(SCHEMA, new QFilter("number", "=", param.getDuty()).toArray());
        if (views.isEmpty()) {
            fail(param, "视图不存在：" + param.getDuty());
            return null;
        }
        return views.get(0);
    }

    private static boolean checkOrg(OrgParam param) {
        DynamicObject org = Store.get("bos_org", param.getId());
        if (org == null || "0".equals(org.getString("enable"))) {
            fail(param, org == null ? "组织不存在：" + param.getId() : "组织已禁用：" + org.getString("name"));
            return false;
        }
        return true;
    }

    private static boolean notInView(OrgParam param, DynamicObject view) {
        if (structure(view.getLong("id"), param.getId()) != null) {
            fail(param, "组织已在视图中：" + param.getId());
            return false;
        }
        return true;
    }

    private static DynamicObject inView(OrgParam param, DynamicObject view) {
        DynamicObject row = structure(view.getLong("id"), param.getId());
        if (row == null) {
            fail(param, "组织不在视图中：" + param.getId());
        }
        return row;
    }

    private static void addStructure(DynamicObject view, OrgParam param, Long parentId) {
        DynamicObject row = new DynamicObject(Meta.type(STRUCTURE));
        row.set("view", view.getLong("id"));
        row.set("org", param.getId());
        row.set("parent", parentId);
        Store.save(row);
        param.setSuccess(true);
    }

    private static void fail(OrgParam param, String msg) {
        param.setSuccess(false);
        param.setMsg(msg);
    }
}
