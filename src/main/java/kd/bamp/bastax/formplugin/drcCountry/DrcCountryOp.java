/*
 * Guards saves of origin country/region rows. The validator rejects an end date before the start
 * date. Otherwise it compares the edited period with the enabled stored rows of the same country,
 * using the open-ended and either-start overlap rule. Before the save transaction, any row whose
 * country differs from its stored one is checked against bdtaxr_billtax_configs, and a reference
 * to the old country cancels the whole save.
 */
package kd.bamp.bastax.formplugin.drcCountry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bamp.bastax.common.util.DateUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description:原产国/地区主数据保存时效验
 */
public class DrcCountryOp extends AbstractOperationServicePlugIn {

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // Only the save operation key is guarded; other operations on this plug-in pass through.
        if ("save".equalsIgnoreCase(e.getOperationKey())) {
            List<ExtendedDataEntity> list = e.getValidExtDataEntities();
            DynamicObject[] dataEntities = e.getDataEntities();
            List<Object> ids = list.stream()
                    .map(ExtendedDataEntity::getBillPkId)
                    .collect(Collectors.toList());

            List<String> message = new ArrayList<>();
            Stream.iterate(0, i -> i + 1).limit(dataEntities.length).forEach(i -> {
                DynamicObject newObject = dataEntities[i];
                // The stored copy supplies the country before this edit. A row with no stored copy
                // yields null and is skipped, so new rows never trigger the check.
                DynamicObject oldObject = QueryServiceHelper.queryOne("bastax_drccountry","country.id,country.name",
                        new QFilter[]{new QFilter("id", "in", newObject.get("id"))});
                // Country ids are compared as strings. Unlike the delete check, any config row
                // naming the old country counts, with no specific_entity condition.
                if (null != oldObject && !StringUtils.equalsIgnoreCase(newObject.getString("country.id"),oldObject.getString("country.id"))) {
                    DynamicObject[] dynamicObject = BusinessDataServiceHelper.load("bdtaxr_billtax_configs", "specific_entity", new QFilter[]{
                            new QFilter("country", "=", oldObject.get("country.id"))
                    });

                    if (null != dynamicObject && dynamicObject.length > 0) {
                        message.add(oldObject.getString("country.name"));
                    }
                }

            });

            // One referenced old country cancels every row's save. Names keep batch order and may
            // repeat, since a List is used.
            if (!ObjectUtils.isEmpty(message)) {
                e.setCancel(true);
                e.setCancelMessage(String.join(",",message).concat(ResManager.loadKDString("已在\"单据计税配置\"配置特定产品，请去除后再保存。","DrcCountryOp_2","bamp-bastax-formplugin")));
            }
        }

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject currentObj = dataEntity.getDataEntity();
                    // Unlike the enable check, dates come from the edited entity, so the values
                    // about to be saved are tested.
                    Date start = currentObj.getDate("startdate");
                    Date end = currentObj.getDate("enddate");
                    Long country = currentObj.getLong("country.id");
                    // Missing dates skip the order test. Equal dates pass because compareTo
                    // returns 0, so a period may start and end on the same day.
                    if (ObjectUtils.isEmpty(start) || ObjectUtils.isEmpty(end) || start.compareTo(end) <= 0) {
                        boolean isEffective = false;
                        // Excluding the row's own id stops its stored copy from clashing with its
                        // new dates. Rows that are not enabled never count.
                        QFilter idQFilter = new QFilter("id", "!=", currentObj.get("id"));
                        QFilter countryQFilter = new QFilter("country", "=", country);
                        QFilter enableQFilter = new QFilter("enable", "=", "1");
                        QFilter[] qFilters = {idQFilter, countryQFilter, enableQFilter};
                        DynamicObjectCollection colls = QueryServiceHelper.query(currentObj.getDataEntityType().getExtendName(), "id,startdate,enddate,country", qFilters);
                        for (DynamicObject exist : colls) {
                            Date existStart = exist.getDate("startdate");
                            Date existEnd = exist.getDate("enddate");
                            // 两者都没有失效日期时,视为有效期冲突
                            if (Objects.isNull(end) && Objects.isNull(existEnd)) {
                                isEffective = true;
                                break;
                            } else {
                                // 1.判断新数据的有效期开始时间是否存在于已存在的有效期中
                                // 2.判断已存在的有效期开始时间是否存在于新数据的有效期中
                                if (DateUtils.isEffectiveDate(start, existStart, existEnd)
                                        || DateUtils.isEffectiveDate(existStart, start, end)) {
                                    isEffective = true;
                                    break;
                                }
                            }
                        }
                        if (isEffective) {
                            addErrorMessage(dataEntity, String.format(
                                    ResManager.loadKDString("有效期内已存在相同的国家或地区：%s。", "DrcCountryOp_3", "bamp-bastax-formplugin"),
                                    currentObj.getString("country.name")));
                        }
                    } else {
                        // A reversed period is rejected without running the overlap query.
                        addErrorMessage(dataEntity, ResManager.loadKDString("失效日期必须大于生效日期。", "DrcCountryOp_0",
                                "bamp-bastax-formplugin"));
                    }
                }
            }
        });
    }
}
