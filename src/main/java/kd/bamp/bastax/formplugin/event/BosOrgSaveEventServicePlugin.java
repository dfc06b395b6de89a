/*
 * Handles an entity event whose business keys are org ids and forwards only the orgs that have no
 * tax org record yet. handleEvent reads the keys, filterOrg drops every id already linked to a tax
 * org, and if any ids remain it fires the "bastax_bos_org.save" subscription with a JSON body such
 * as {"ids":["200"]}. Any exception is logged and swallowed.
 */
package kd.bamp.bastax.formplugin.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bamp.bastax.business.taxcorg.TaxcOrgBusiness;
import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.bos.util.JSONUtils;

public class BosOrgSaveEventServicePlugin implements IEventServicePlugin {
    private static final Log logger = LogFactory.getLog(BosOrgSaveEventServicePlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        logger.info("BosOrgSaveEventServicePlugin,event id:{},number:{}", evt.getEventId(), evt.getEventNumber());
        try{
            if (evt instanceof EntityEvent) {
                EntityEvent event = (EntityEvent) evt;
                List<String> ids = event.getBusinesskeys();
                // An event with no business keys does nothing and skips the tax org query.
                if (ids.size() > 0) {
                    List<String> newOrgIds = this.filterOrg(ids);
                    if (newOrgIds.size() > 0) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("ids", newOrgIds);
                        EventServiceHelper.triggerEventSubscribe( "bastax_bos_org.save", JSONUtils.toString(params));
                    }
                }
            }
        }catch (Exception ex){
            logger.error("BosOrgSaveEventServicePlugin error." + ex.getMessage(), ex);
        }
        // The event id is returned in every case, including after a caught exception, so a failed
        // run looks the same to the caller.
        return evt.getEventId();
    }

    protected List<String> filterOrg(List<String> ids){
        // A key that is not a decimal long makes parseLong throw, which the catch in handleEvent
        // logs.
        List<Long> orgIds = ids.stream().map(v -> Long.parseLong(v)).collect(Collectors.toList());
        DynamicObject[] basOrgs = TaxcOrgBusiness.queryTaxcOrgByOrgId(orgIds, "org", true);
        // Keys are the org ids as decimal strings so they can match the business keys. Two tax
        // orgs of the same org make toMap throw.
        Map<String, DynamicObject> basOrgMap = Stream.of(basOrgs).collect(Collectors.toMap(k -> String.valueOf(k.getLong("org.id")), v -> v));
        // Keeps input order and duplicates. Example: keys ["100","200"] with a tax org only for
        // org 100 give ["200"].
        return ids.stream().filter(v -> !basOrgMap.containsKey(v)).collect(Collectors.toList());
    }
}
