/*
 * Edits an industry record whose parent is a plain tree node, taking organizations and country
 * from that parent. When the form binds, the use organization passed by the caller is cached. If a
 * parent node id was passed, the parent's create organization, use organization and country are
 * queried and copied. Clearing the parent later empties the country and resets both organizations
 * to the cached use organization, so it relies on afterBindData having run first.
 */
package kd.bamp.bastax.formplugin.taxproduct;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Map;

import kd.bamp.bastax.formplugin.common.AbstractTaxPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 行业（上级为普通树）
 *
 */
public class TaxproductPlugin extends AbstractTaxPlugin {

    private static final String COUNTRY = "country";

    /**
     * 所属组织
     */
    private static final String CREATEORG = "createorg";
    private static final String USEORG = "useorg";
    private static final String PARENT = "parent";

    /**
     * 属性变更
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        //上级为空的时候, 进行数据初始化
        String fieldKey = e.getProperty().getName();
        if (StringUtils.equalsIgnoreCase(PARENT, fieldKey)) {
            Object newValue = e.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isEmpty(newValue)) {
                //重置赋值:国家、所属组织、使用组织
                getModel().setValue(COUNTRY, "");
                // The cached value is the use organization id as text, stored in afterBindData.
                getModel().setValue(CREATEORG, getPageCache().get("useorgId"));
                getModel().setValue(USEORG, getPageCache().get("useorgId"));
            }
        }
        // This runs on every property change, not only the parent, so ctrlstrategy is set to 5
        // after each edit.
        getModel().setValue("ctrlstrategy", 5);
    }

    /**
     * 数据加载成功后
     */
    @Override
    public void afterBindData(EventObject e) {
        // 获取传递的使用组织
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> map = formShowParameter.getCustomParams();
        // Converted with String.valueOf because the page cache stores strings.
        getPageCache().put("useorgId", String.valueOf(map.get("useorgId")));
        if(!ObjectUtils.isEmpty(map.get("tree_parent_id"))){
            JSONObject parentId = (JSONObject) map.get("tree_parent_id");
            if(null != parentId.get("value")){
                // The parent id arrives as a string under the value key of the passed JSON object
                // and is parsed to a long for the id filter.
                QFilter idFilter = new QFilter("id", QCP.equals, Long.valueOf((String) parentId.get("value")));
                DynamicObject parent = QueryServiceHelper.queryOne("bastax_taxproduct", "createorg,useorg,country", new QFilter[]{idFilter});
                getModel().setValue(CREATEORG, parent.get(CREATEORG));
                getModel().setValue(USEORG, parent.get(USEORG));
                getModel().setValue(COUNTRY, parent.get(COUNTRY));
            }
        }
    }
}
