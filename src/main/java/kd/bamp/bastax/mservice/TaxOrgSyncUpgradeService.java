/*
 * Upgrade step that creates a tax org record for every stored org that lacks one. It loads all
 * orgs and asks TaxcOrgBusiness for the tax orgs already tied to them. It then builds new
 * bastax_taxorg records for the rest and saves them in one batch. The count, or the error, is
 * reported in the returned UpgradeResult.
 */
package kd.bamp.bastax.mservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bamp.bastax.business.taxcorg.TaxcOrgBusiness;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 税务组织同步升级服务：为还没有税务组织的组织补建税务组织。
 */
public class TaxOrgSyncUpgradeService {

    /**
     * Creates the missing tax org of each stored org, pre-filled as the tax org form does for a new
     * one, and logs how many were created; a failure gives success false with its error.
     */
    public UpgradeResult beforeExecuteSqlWithResult(String cloud, String app, String dbKey, String sqlFile) {
        UpgradeResult result = new UpgradeResult();
        try {
            // No filter condition is given, so the load is not narrowed to any org.
            DynamicObject[] orgs = BusinessDataServiceHelper.load("bos_org", "id,name,uniformsocialcreditcode,orgpattern", new QFilter[0]);
            List<Long> orgIds = Stream.of(orgs).map(o -> o.getLong("id")).collect(Collectors.toList());
            // Loading with the field "org" lets each existing tax org report its org's id through
            // "org.id"; these ids decide which orgs to skip.
            Set<Long> existIds = Stream.of(TaxcOrgBusiness.queryTaxcOrgByOrgId(orgIds, "org", true))
                    .map(o -> o.getLong("org.id")).collect(Collectors.toSet());
            List<DynamicObject> taxOrgs = new ArrayList<>();
            for (DynamicObject org : orgs) {
                if (existIds.contains(org.getLong("id"))) {
                    continue;
                }
                // 税务组织的 id 与组织相同；主体为组织类型（1、2）时带入名称并为纳税人
                DynamicObject taxOrg = new DynamicObject(EntityMetadataCache.getDataEntityType("bastax_taxorg"));
                DynamicObject pattern = org.getDynamicObject("orgpattern");
                // A missing pattern, or a pattern of another type, leaves the new tax org as not a
                // taxpayer and without a taxpayer name.
                boolean istaxpayer = pattern != null && ("1".equals(pattern.getString("patterntype")) || "2".equals(pattern.getString("patterntype")));
                // Reusing the org's id ties the two records one to one.
                taxOrg.set("id", org.getLong("id"));
                taxOrg.set("org", org);
                if (istaxpayer) {
                    taxOrg.set("taxpayer", org.getString("name"));
                }
                taxOrg.set("unifiedsocialcode", org.getString("uniformsocialcreditcode"));
                taxOrg.set("istaxpayer", istaxpayer);
                taxOrgs.add(taxOrg);
            }
            // The save is skipped when nothing is missing, yet the log still reports the count of
            // zero.
            if (!taxOrgs.isEmpty()) {
                SaveServiceHelper.save(taxOrgs.toArray(new DynamicObject[0]));
            }
            result.setLog(ResManager.loadKDString("新增税务组织%1$s条。", "TaxOrgSyncUpgradeService_0", "bamp-bastax-formplugin", new Object[]{taxOrgs.size()}));
        } catch (Exception e) {
            // Any exception from loading or saving lands here; its message goes to the error info
            // and nothing is rethrown.
            result.setSuccess(false);
            result.setLog(ResManager.loadKDString("税务组织同步失败。", "TaxOrgSyncUpgradeService_1", "bamp-bastax-formplugin", new Object[0]));
            result.setErrorInfo(e.getMessage());
        }
        return result;
    }
}
