/*
 * Before the delete transaction, cancels the whole operation when any selected record is used by a
 * tax rule. It reads the id and number of the valid selected records. For each record it loads
 * bdtaxr_tax_rules whose entry valueid contains that id and whose entry class is the type mapped
 * for this entity. The numbers of referenced records are joined into one cancel message.
 */
package kd.bamp.bastax.formplugin.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Desc 税务规则中, 相关资料被引用时，相应资料不能删除
 */
public class ReferenceCheckDelOp extends AbstractOperationServicePlugIn {

    private static final String BDTAXR_TAX_RULES = "bdtaxr_tax_rules";
    private static final String ENTRYENTITY = "entryentity";
    private static final String ENTRYENTITY_VALUEID = "entryentity.valueid";
    private static final String ENTRYENTITY_ENTRYCLASS = "entryentity.entryclass";
    private static final String ID = "id";
    private static final String LIKE_MASK = "%";
    /**
     * Maps the deleted entity's name to the entryclass value tax rule entries use for it; an
     * entity not listed here gives a null filter value.
     */
    private static final Map<String, String> entryclassMap = new HashMap<>();

    static {
        entryclassMap.put("bastax_addressterms", "bastax_addresstype");
        entryclassMap.put("bastax_party", "bastax_party_type");
        entryclassMap.put("bastax_taxproduct", "bastax_taxproduct");
        entryclassMap.put("bastax_process", "bastax_process_type");
    }

    /**
     * Only the entry valueid is loaded, because the check needs just the count of matching rules.
     */
    private String select = ENTRYENTITY_VALUEID;

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        List<ExtendedDataEntity> list = e.getValidExtDataEntities();
        // Only entities that passed validation are checked.
        List<Object> ids = list.stream().map(ExtendedDataEntity::getBillPkId).collect(Collectors.toList());
        // The entity type is taken from the first data entity and used for every selected id.
        String entityName = e.getDataEntities()[0].getDataEntityType().getName();
        DynamicObjectCollection collection = QueryServiceHelper.query(entityName, "id,number,name", new QFilter[]{new QFilter("id", "in", ids.toArray()),});
        // A set, so each referenced number appears once, in no fixed order.
        Set<String> message = new HashSet<>();
        collection.stream().forEach(object -> {
            // Wrapping the id in "%" matches it anywhere in valueid, so a valueid holding several
            // ids still matches.
            QFilter valueIdQ = new QFilter(ENTRYENTITY_VALUEID, "like", LIKE_MASK + object.getString(ID) + LIKE_MASK);
            QFilter entryclassQ = new QFilter(ENTRYENTITY_ENTRYCLASS, "=", entryclassMap.get(entityName));
            // Also requires the rule to have entry rows.
            entryclassQ.and(QFilter.isNotNull(ENTRYENTITY));
            DynamicObject[] dynamicObject = BusinessDataServiceHelper.load(BDTAXR_TAX_RULES, select, new QFilter[]{valueIdQ, entryclassQ,});
            if (null != dynamicObject && dynamicObject.length > 0) {
                message.add(object.getString("number"));
            }
        });
        if (!ObjectUtils.isEmpty(message)) {
            // One referenced record cancels the delete for all selected records, not only the
            // referenced ones.
            e.setCancel(true);
            e.setCancelMessage(String.format(
                    ResManager.loadKDString("%1$s: 存在引用不能被删除,“税务规则”引用了此资料数据，请去除后再删除。",
                            "ReferenceCheckDelOp_1", "bamp-bastax-formplugin", new Object[0]),
                    String.join(",", message)));
        }

    }
}
