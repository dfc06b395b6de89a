/*
 * Adds one validator to the operation that checks each record's validity period against other
 * enabled records of the same entity and country. A record whose start date is after its end date
 * gets a date-order error. Otherwise, including when either date is missing, the database is
 * queried for overlapping periods, and any overlap produces an error naming the country.
 */
package kd.bamp.bastax.formplugin.euproduct;

import java.util.Date;
import java.util.Objects;

import kd.bamp.bastax.common.util.DateUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 欧盟产品名录操作服务插件
 */
public class EUproductOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The loop keeps going past a failing record, so each entity in the batch gets its own
        // error message.
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                // 获取后台单据数据
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject currentObj = dataEntity.getDataEntity();

                    Date start = currentObj.getDate("startdate");
                    Date end = currentObj.getDate("enddate");
                    Long country = currentObj.getLong("country.id");
                    // Example: start 1 March and end 1 February fail this test and go to the
                    // date-order error; equal dates pass it and are checked for overlap.
                    if (ObjectUtils.isEmpty(start) || ObjectUtils.isEmpty(end) || start.compareTo(end) <= 0) {
                        //开始时间或结束时间为空，或结束时间不早于开始时间
                        boolean isEffective = false;
                        // The record's own id is excluded so that it is not compared with itself;
                        // only enabled records with the same country are fetched.
                        QFilter idQFilter = new QFilter("id", "!=", currentObj.get("id"));
                        QFilter countryQFilter = new QFilter("country", "=", country);
                        QFilter enableQFilter = new QFilter("enable", "=", "1");
                        QFilter[] qFilters = new QFilter[]{idQFilter, countryQFilter, enableQFilter};
                        // getExtendName gives the entity being saved, so the query looks only at
                        // records of that same entity.
                        DynamicObjectCollection colls = QueryServiceHelper.query(currentObj.getDataEntityType().getExtendName(), "id,startdate,enddate,country",
                                qFilters);
                        for (DynamicObject exist : colls) {
                            Date existStart = exist.getDate("startdate");
                            Date existEnd = exist.getDate("enddate");
                            // Two records without an end date count as overlapping whatever their
                            // start dates are. Otherwise overlap is tested in both directions with
                            // DateUtils.isEffectiveDate: this record's start against the existing
                            // range, and the existing start against this record's range.
                            if (Objects.isNull(end) && Objects.isNull(existEnd)) {
                                isEffective = true;
                                break;
                            } else {
                                //判断a开始日期在不在b开始、结束日期内，判断b开始日期在不在a开始、结束日期内
                                if (DateUtils.isEffectiveDate(start, existStart, existEnd) || DateUtils.isEffectiveDate(existStart, start,
                                        end)) {
                                    isEffective = true;
                                    break;
                                }
                            }
                        }
                        // One message is added per record, naming its country, however many
                        // existing records overlap it.
                        if (isEffective) {
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("有效期内已存在相同的国家或地区：%s。", "EUproductOp_1",
                                    "bamp-bastax-formplugin", new Object[]{}), currentObj.getString("country.name")));
                        }
                    } else {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("失效日期必须大于生效日期。", "EUproductOp_0",
                                "bamp-bastax-formplugin", new Object[]{}));
                    }
                }
            }
        });
    }
}
