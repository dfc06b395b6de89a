/*
 * Narrows the base-data candidates that an import matched for a room row's stage and building
 * fields to one record from the row's own tax organization. The row's raw source map supplies the
 * tax org id. Each candidate id is loaded as a full record, and the first candidate whose
 * taxorg.id equals that id replaces the whole candidate list.
 */
package kd.bamp.bastax.formplugin.roombase;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.BasedataItem;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.form.operate.imptapi.RowMapper;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 房间基础信息数据导入自定义插件
 *
 */
public class RoomCustomizeDataImport extends AbstractBillPlugIn {
    /**
     * 组合分期编码
     */
    public final static String STAGE = "stage";
    /**
     * 组合楼栋编码
     */
    public final static String BUILDING = "building";

    /**
     * 批量导入响应事件
     */
    public void queryImportBasedata(QueryImportBasedataEventArgs e) {
        //基础资料查询结果
        Map<BasedataItem, List<Object>> searchResult = e.getSearchResult();
        //获取原始数据
        RowMapper rowMapper = (RowMapper) e.getSource();
        Map<String, Object> sourceObj = rowMapper.getSourceObj();
        //获取税务组织ID
        Map<String, Object> taxOrgMap = (Map) sourceObj.get("taxorg");
        // Stays 0 when the row has no taxorg map, or the map holds no id.
        long taxOrgId = 0;
        if (taxOrgMap != null) {
            Object id = taxOrgMap.get("id");
            if (id != null) {
                String taxOrgIdStr = String.valueOf(id);
                taxOrgId = Long.parseLong(taxOrgIdStr);
            }
        }
        // 只对组合分期编码和组合楼栋编码进行过滤
        for (Map.Entry<BasedataItem, List<Object>> baseDataItemListEntry : searchResult.entrySet()) {
            BasedataItem basedataItem = baseDataItemListEntry.getKey();
            String fieldKey = basedataItem.getFieldKey();
            if (STAGE.equals(fieldKey) || BUILDING.equals(fieldKey)) {
                //只留下同一组织的数据，防止跨组织导入出现的问题
                for (int i = 0; i < baseDataItemListEntry.getValue().size(); i++) {
                    // Replacing the entry's value with a one-element list shrinks it, so the loop
                    // ends after the first match. With candidates [a, b, c] where b matches, the
                    // list becomes [b], and at i = 2 the size check of 1 stops the loop. With no
                    // match, the list is left as it was.
                    DynamicObject dyn = BusinessDataServiceHelper.loadSingle(
                            baseDataItemListEntry.getValue().get(i), basedataItem.getEntityNumber());
                    // 比较数据的税务组织与导入行的税务组织是否一致
                    if (dyn.getLong("taxorg.id") == taxOrgId) {
                        baseDataItemListEntry.setValue(Collections.singletonList(baseDataItemListEntry.getValue().get(i)));
                    }
                }

            }
        }
    }
}
