/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Org services over the stand-in entities (bos_org, bos_org_delegation). */
public class OrgUnitServiceHelper {

    /** The orgs that the org delegates to, from one view type to another. */
    public static List<Long> getAllToOrg(String fromViewType, String toViewType, Long orgId) {
        QFilter filter = new QFilter("fromorg", "=", orgId).and("fromviewtype", "=", fromViewType).and("toviewtype", "=", toViewType);
        return QueryServiceHelper.query("bos_org_delegation", "toorg", filter.toArray()).stream()
                .map(r -> r.getLong("toorg")).collect(Collectors.toList());
    }
}
