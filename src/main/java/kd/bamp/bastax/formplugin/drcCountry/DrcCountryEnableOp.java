/*
 * Checks, on enabling, that no two enabled periods of one country overlap. First, each batch row's
 * saved dates are compared with the other enabled stored rows of its country. Then
 * checkDisableEntity compares the batch rows with one another through compareCountryDate. Both
 * checks use one rule: two open-ended periods always clash; otherwise a clash exists when either
 * start falls inside the other period. A row clashing in both checks gets the error twice.
 */
package kd.bamp.bastax.formplugin.drcCountry;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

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
 * @Title: 启用操作
 * @Description: 校验启用数据的国家或地区有效期是否冲突
 *
 */
public class DrcCountryEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject obj = dataEntity.getDataEntity();
                    Long id = obj.getLong("id");
                    // 查询已保存的有效期数据
                    DynamicObject dynamicObject = QueryServiceHelper.queryOne(obj.getDataEntityType().getName(),
                            "id,startdate,enddate,country.id,country.name",
                            new QFilter[]{new QFilter("id", "=", id)});
                    Date start = dynamicObject.getDate("startdate");
                    Date end = dynamicObject.getDate("enddate");
                    Long country = dynamicObject.getLong("country.id");
                    boolean isEffective = false;

                    // Excluding the row's own id keeps its stored copy from clashing with itself.
                    // Only rows already enabled count.
                    QFilter idQFilter = new QFilter("id", "!=", obj.get("id"));
                    QFilter countryQFilter = new QFilter("country", "=", country);
                    QFilter enableQFilter = new QFilter("enable", "=", "1");

                    QFilter[] qFilters = {idQFilter, countryQFilter, enableQFilter};
                    DynamicObjectCollection colls = QueryServiceHelper.query(obj.getDataEntityType().getName(),"id,startdate,enddate", qFilters);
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
                                // Testing both starts catches either ordering. With periods 1–10
                                // and 5–20, 1 is not inside 5–20, but 5 is inside 1–10, so the
                                // second call flags it.
                                isEffective = true;
                                break;
                            }
                        }
                    }
                    if (isEffective) {
                        addErrorMessage(dataEntity, String.format(
                                ResManager.loadKDString("有效期内已存在相同的国家或地区：%s。", "DrcCountryEnableOp_0", "bamp-bastax-formplugin"),
                                dynamicObject.getString("country.name")));
                    }
                }
                // 校验本次操作的数据之间是否存在相同国家或地区的有效期冲突
                Map<ExtendedDataEntity, String> map = checkDisableEntity(dataEntities);
                // Clashes between batch rows are reported here even when neither row is enabled
                // yet, because checkDisableEntity ignores the enable flag.
                map.forEach((key, value) -> addErrorMessage(key, String.format(
                        ResManager.loadKDString("有效期内已存在相同的国家或地区：%s。", "DrcCountryEnableOp_0", "bamp-bastax-formplugin"),
                        value)));
            }
        });
    }


    /**
     * 找出本次操作的数据中与其他数据有效期冲突的数据及其国家名称
     */
    private Map<ExtendedDataEntity, String> checkDisableEntity(ExtendedDataEntity[] dataEntities) {
        // key:id ;value: 国家名称
        Map<Long, String> collectMap = new HashMap<>(); // 重复的数据
        Map<ExtendedDataEntity, String> returnMap = new HashMap<>(16); // 返回不可操作的数据
        // The map traces stored rows back to their entities. dataEntities[0] needs a non-empty
        // batch, and toMap throws if two batch rows share an id.
        Map<Long, ExtendedDataEntity> map = Arrays.stream(dataEntities).collect(Collectors.toMap(o -> o.getDataEntity().getLong("id"), object -> object));
        // 从数据中取出id
        QFilter qFilter = new QFilter("id", "in", map.keySet().toArray());
        DynamicObjectCollection collection = QueryServiceHelper.query(dataEntities[0].getDataEntity().getDataEntityType().getName(), "id,startdate,enddate,country.id,country.name", new QFilter[]{qFilter});
        // Every pair is compared, O(n²). Both rows of a clashing pair land in collectMap because
        // each one is visited as object.
        collection.stream().forEach(o -> compareCountryDate(collectMap, o, collection));
        collectMap.forEach((k, v) -> {
            returnMap.put(map.get(k), v);
        });
        return returnMap;
    }

    /**
     * 两两比较
     */
    private void compareCountryDate(Map<Long, String> collectMap, DynamicObject object, DynamicObjectCollection collection) {
        for (DynamicObject o : collection) {
            Long id = object.getLong("id");
            Date start = object.getDate("startdate");
            Date end = object.getDate("enddate");
            Long country = object.getLong("country.id");
            String countryName = object.getString("country.name");
            Long existId = o.getLong("id");
            Date existStart = o.getDate("startdate");
            Date existEnd = o.getDate("enddate");
            Long existCountry = o.getLong("country.id");
            if (id.equals(existId)) {
                // 同一条数据跳过
                continue;
            }
            // Other countries never clash. Break stops at the first clash, since one name per id
            // is enough.
            if (country.equals(existCountry)) {
                if (Objects.isNull(end) && Objects.isNull(existEnd)) {
                    // Example: ids 7 and 9 of one country, both without an end date. Visiting 7
                    // records 7, and visiting 9 records 9.
                    collectMap.put(id, countryName);
                    break;
                } else {
                    if (DateUtils.isEffectiveDate(start, existStart, existEnd)
                            || DateUtils.isEffectiveDate(existStart, start, end)) {
                        collectMap.put(id, countryName);
                        break;
                    }
                }
            }
        }
    }

}
