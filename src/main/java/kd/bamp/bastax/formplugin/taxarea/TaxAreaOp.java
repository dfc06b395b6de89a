/*
 * Operation validator for tax areas, applied to each entity in the operation. It rejects a record
 * whose validity period overlaps another enabled record of the same entity type with the same
 * group and country. It also raises a fatal error when the chosen administrative division belongs
 * to a different country than the record's country field. Both checks read through
 * QueryServiceHelper, so they compare against stored records.
 */
package kd.bamp.bastax.formplugin.taxarea;

import java.util.Date;
import java.util.Objects;

import kd.bamp.bastax.common.util.DateUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 税收区域校验
 */
public class TaxAreaOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject currentObj = dataEntity.getDataEntity();
                    Date start = currentObj.getDate("startdate");
                    Date end = currentObj.getDate("enddate");
                    Long country = currentObj.getLong("country.id");
                    Long group = currentObj.getLong("group.id");
                    Long admindivisionId = currentObj.getLong("admindivision.id");
                    boolean isEffective = false;
                    // Excluding the record's own id keeps a saved record from conflicting with
                    // itself, and only records whose enable value is "1" take part.
                    QFilter idQFilter = new QFilter("id", "!=", currentObj.get("id"));
                    QFilter groupQFilter = new QFilter("group", "=", group);
                    QFilter countryQFilter = new QFilter("country", "=", country);
                    QFilter enableQFilter = new QFilter("enable", "=", "1");
                    QFilter[] qFilters = new QFilter[]{idQFilter, countryQFilter, groupQFilter, enableQFilter};
                    // The query uses the current entity's extended name, so the comparison runs
                    // against records of the same entity type as the one being validated.
                    DynamicObjectCollection colls = QueryServiceHelper.query(currentObj.getDataEntityType().getExtendName(), "id,startdate,enddate,group,country", qFilters);
                    for (DynamicObject exist : colls) {
                        Date existStart = exist.getDate("startdate");
                        Date existEnd = exist.getDate("enddate");
                        // These are the same overlap rules as in the list plugin: two null end
                        // dates conflict; otherwise either start falling within the other's range,
                        // per DateUtils.isEffectiveDate, counts.
                        if (Objects.isNull(end) && Objects.isNull(existEnd)) {
                            isEffective = true;
                            break;
                        }
                        if (DateUtils.isEffectiveDate(start, existStart, existEnd) || DateUtils.isEffectiveDate(existStart, start, end)) {
                            isEffective = true;
                            break;
                        }
                    }
                    QFilter admindivisionFilter = new QFilter("id","=",admindivisionId);
                    // Reads the country stored on the selected division in bd_admindivision; when
                    // no row is found, the consistency check below is skipped.
                    DynamicObject admindivision = QueryServiceHelper.queryOne("bd_admindivision","country", new QFilter[]{admindivisionFilter});
                    // The overlap is reported as an ordinary error, while the division mismatch
                    // below is added as a fatal error.
                    if (isEffective) {
                        this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("有效期内已存在相同的国家或地区：%1$s%2$s。", "TaxAreaOp_2", "bamp-bastax-formplugin", new Object[0]),
                                currentObj.getString("group.name"), currentObj.getString("country.name")));
                    }
                    if (admindivision != null) {
                        String countryId = admindivision.getString("country");
                        // The division's country id, read as text, is compared case-insensitively
                        // with the record's country id; for example, a division with country 200
                        // on a record with country 100 yields the fatal message.
                        if(!countryId.equalsIgnoreCase(country.toString())){
                            this.addFatalErrorMessage(dataEntity,ResManager.loadKDString("行政区划选择的国家或地区与“国家或地区”字段维护的不一致，请重新维护。","TaxAreaOp_1","bamp-bastax-formplugin",new Object[0]));
                        }
                    }
                }
            }
        });
    }
}
