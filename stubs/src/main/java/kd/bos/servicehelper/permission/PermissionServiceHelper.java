/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.permission.api.HasPermOrgResult;

/**
 * Permission checks over the stand-in's grants: per user, org, entity and permission item, or per
 * user, entity and item in all orgs (the all-org flag).
 */
public class PermissionServiceHelper {
    private static final Set<String> GRANTS = new HashSet<>();

    /** Grants the user the permission item on the entity in the org. */
    public static synchronized void grant(long userId, long orgId, String entity, String permItemId) {
        GRANTS.add(userId + "/" + orgId + "/" + entity + "/" + permItemId);
    }

    /** Grants the user the permission item on the entity in all orgs. */
    public static synchronized void grantAllOrgs(long userId, String entity, String permItemId) {
        GRANTS.add(userId + "/*/" + entity + "/" + permItemId);
    }

    public static synchronized void clear() {
        GRANTS.clear();
    }

    /** 1 when the user holds the permission item on the entity in the org (or in all orgs), else 0. */
    public static synchronized int checkPermission(Long userId, Long orgId, String appId, String entity, String permItemId) {
        return GRANTS.contains(userId + "/" + orgId + "/" + entity + "/" + permItemId)
                || GRANTS.contains(userId + "/*/" + entity + "/" + permItemId) ? 1 : 0;
    }

    /** The orgs where the user holds the permission item on the entity, or the all-org flag. */
    public static synchronized HasPermOrgResult getAllPermOrgs(long userId, String appId, String entity, String permItemId) {
        if (GRANTS.contains(userId + "/*/" + entity + "/" + permItemId)) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        List<Long> orgs = new ArrayList<>();
        for (String g : GRANTS) {
            String[] k = g.split("/", 4);
            if (k[0].equals(String.valueOf(userId)) && !"*".equals(k[1]) && k[2].equals(entity) && k[3].equals(permItemId)) {
                orgs.add(Long.parseLong(k[1]));
            }
        }
        return new HasPermOrgResult(false, orgs);
    }
}
