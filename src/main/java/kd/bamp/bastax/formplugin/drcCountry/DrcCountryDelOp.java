/*
 * Vetoes deleting country rows that are still referenced. It reads the country of every
 * bastax_drccountry row in the batch. For each one it loads bdtaxr_billtax_configs rows with that
 * country and a non-null specific_entity. If any exist, it cancels the whole operation with the
 * offending country names placed before the message.
 */
package kd.bamp.bastax.formplugin.drcCountry;

import java.util.HashSet;
import java.util.List;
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

public class DrcCountryDelOp extends AbstractOperationServicePlugIn {
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        List<ExtendedDataEntity> list = e.getValidExtDataEntities();
        List<Object> ids = list.stream()
                .map(ExtendedDataEntity::getBillPkId)
                .collect(Collectors.toList());

        //查询当前操作的国家id
        DynamicObjectCollection drcCollection = QueryServiceHelper.query("bastax_drccountry", "country.id,country.name",
                new QFilter[]{new QFilter("id", "in", ids.toArray())});

        // A HashSet drops duplicate names when several deleted rows share a country. Its iteration
        // order, and so the order of names in the message, is unspecified.
        Set<String> message = new HashSet<>();
        // 查询国家是否已在单据计税配置中配置特定产品
        drcCollection.stream().forEach(object -> {
            // There is one load per deleted row, and config rows without a specific_entity do not
            // count as references.
            QFilter countryQ = new QFilter("country", "=", object.get("country.id"));
            countryQ.and(QFilter.isNotNull("specific_entity"));

            DynamicObject[] dynamicObject = BusinessDataServiceHelper.load("bdtaxr_billtax_configs", "specific_entity", new QFilter[]{
                    countryQ
            });

            if (null != dynamicObject && dynamicObject.length > 0) {
                message.add(object.getString("country.name"));
            }
        });

        // Cancelling is all or nothing: one referenced country stops the delete of every row in
        // the batch. For example, names A and B give "A,B" followed directly by the localized
        // text.
        if (!ObjectUtils.isEmpty(message)) {
            e.setCancel(true);
            e.setCancelMessage(String.join(",", message).concat(ResManager.loadKDString("已在“单据计税配置”配置特定产品，请去除后再删除。",
                    "DrcCountryDelOp_0", "bamp-bastax-formplugin")));
        }
    }
}
