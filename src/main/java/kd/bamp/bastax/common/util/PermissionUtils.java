package kd.bamp.bastax.common.util;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限工具类
 */
public class PermissionUtils {
    private static final String APP_ID = "bastax";

    /**
     * 查看权限项
     */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    /**
     * Whether the current user holds the permission item on the view's form in the current org.
     */
    public static boolean hasSpecificPerm(IFormView view, String permItemId) {
        RequestContext ctx = RequestContext.get();
        return PermissionServiceHelper.checkPermission(ctx.getCurrUserId(), ctx.getOrgId(), APP_ID,
                view.getFormShowParameter().getFormId(), permItemId) == 1;
    }

    /**
     * The orgs where the current user may view the records of the view's entity (a list's bill
     * entity), or the all-org flag.
     */
    public static HasPermOrgResult getAllPermOrgs(IFormView view) {
        String entity = view.getFormShowParameter() instanceof ListShowParameter
                ? ((ListShowParameter) view.getFormShowParameter()).getBillFormId() : view.getFormShowParameter().getFormId();
        return getAllPermOrgs("basedata", entity, VIEW_PERM_ITEM);
    }

    /**
     * The orgs where the current user holds the permission item on the entity, or the all-org
     * flag. entityType names the kind of entity (basedata).
     */
    public static HasPermOrgResult getAllPermOrgs(String entityType, String entityNum, String permItemId) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), APP_ID, entityNum, permItemId);
    }
}
