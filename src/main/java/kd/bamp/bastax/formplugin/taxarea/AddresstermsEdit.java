/*
 * Edits an address condition row: the user first picks an administrative level, then a value from
 * the base-data list that AddressTermsEnum maps to that level. beforeClick vetoes a click on the
 * value field until a level is set. click then opens a single-select modal lookup, and its close
 * callback writes the picked name, number and key into value, valuenumber and valueid. Changing
 * the level clears those three fields, so the stored value comes from the current level's list.
 * Imports resolve each row's valueid by looking up its name and number in that level's form.
 */
package kd.bamp.bastax.formplugin.taxarea;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;

import kd.bamp.bastax.common.enums.AddressTermsEnum;
import kd.bamp.bastax.formplugin.common.AbstractTaxPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 地址条件
 */
public class AddresstermsEdit extends AbstractTaxPlugin implements RowClickEventListener, ClickListener {
    private static final String ADMINISTRATIVELEVEL = "administrativelevel";
    private static final String VALUE = "value";
    /**
     * Holds the primary key of the chosen base-data record; it preselects the row when the lookup
     * reopens and is filled from the list selection or the import lookup.
     */
    private static final String VALUEID = "valueid";

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(VALUE);
    }


    @Override
    public void beforeClick(BeforeClickEvent evt) {
        Control source = (Control) evt.getSource();
        if (StringUtils.equals(VALUE, source.getKey())) {
            // Cancelling here keeps click from running, because click turns the level into an
            // AddressTermsEnum and needs a level to do so.
            if (ObjectUtils.isEmpty(this.getModel().getValue(ADMINISTRATIVELEVEL))) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择行政级次。", "AddresstermsEdit_0", "bamp-bastax-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        //行政级次
        if (StringUtils.equals(VALUE, source.getKey())) {
            Object level = this.getModel().getValue(ADMINISTRATIVELEVEL);
            // The current valueid is passed along so the list can open with the previous choice
            // selected.
            openBillListF7(this.getModel().getValue(VALUEID), AddressTermsEnum.getEnumByKey(String.valueOf(level)));
        }
    }

    /**
     * 弹窗打开F7列表
     *
     * @param pkId           主键
     * @param addressTermsEnum 地址条件
     */
    private void openBillListF7(Object pkId, AddressTermsEnum addressTermsEnum) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setBillFormId(addressTermsEnum.getBillFormId());
        // The list form config of the level's bill form decides which F7 list form is shown, so
        // each level opens its own lookup layout.
        FormConfig formConfig = FormMetadataCache.getListFormConfig(addressTermsEnum.getBillFormId());
        // 前端展示
        listShowParameter.setFormId(formConfig.getF7ListFormId());

        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setShowTitle(true);
        listShowParameter.setMultiSelect(false);
        // Lookup mode with single selection means the close callback is expected to carry one
        // selected row.
        listShowParameter.setLookUp(true);

        // An empty key, as left after a level change clears valueid, opens the list with nothing
        // preselected.
        if (!ObjectUtils.isEmpty(pkId)) {
            listShowParameter.setSelectedRow(pkId);
        }

        // Any level whose bill form equals the province's form, including PROVINCE itself, is
        // narrowed to records whose level column equals the enum's level, converted to a Long.
        if (StringUtils.equalsIgnoreCase(AddressTermsEnum.PROVINCE.getBillFormId(), addressTermsEnum.getBillFormId())) {
            QFilter qFilter = new QFilter("level", "=", Long.valueOf(addressTermsEnum.getLevel()));
            listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
        // 回调类型，用于区分单据类型
        CloseCallBack closeCallBack = new CloseCallBack(this, addressTermsEnum.getBillFormId());
        listShowParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // The return data is treated as the list selection whatever the callback's action id; it
        // is empty when the user closes without choosing, and the fields then stay unchanged.
        ListSelectedRowCollection listDatas = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        if (!ObjectUtils.isEmpty(listDatas)) {
            // Each selected row overwrites the three fields, so if several rows came back, the
            // last row's values would remain.
            for (ListSelectedRow row : listDatas) {
                this.getModel().setValue(VALUE, row.getName());
                this.getModel().setValue("valuenumber", row.getNumber());
                this.getModel().setValue(VALUEID, row.getPrimaryKeyValue());
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();//字段标识
        // The field key is matched case-insensitively, and the dependent fields are reset to empty
        // strings.
        if (StringUtils.equalsIgnoreCase(ADMINISTRATIVELEVEL, fieldKey)) {
            // Setting these three fields does not re-enter this branch, because only the level key
            // is handled.
            this.getModel().setValue(VALUE, "");
            this.getModel().setValue("valuenumber", "");
            this.getModel().setValue(VALUEID, "");
        }
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        if (ObjectUtils.isEmpty(e.getSourceData())) {
            return;
        }
        // Only JSON object source data is processed; any other kind passes through unchanged.
        if (e.getSourceData() instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) e.getSourceData();
            JSONArray conditions = jsonObject.getJSONArray("entryentity");
            for (Object object : conditions) {
                JSONObject row = (JSONObject) object;
                String administrativelevel = row.getString(ADMINISTRATIVELEVEL);
                String value = row.getString(VALUE);
                String valuenumber = row.getString("valuenumber");
                // The two filters are combined, so both name and number must match; a row with a
                // correct number but a different name is not found.
                QFilter valueQFilter = new QFilter("name", "=", value);
                QFilter valuenumberQFilter = new QFilter("number", "=", valuenumber);
                DynamicObjectCollection baseDataRows = QueryServiceHelper.query(AddressTermsEnum.getEnumByKey(administrativelevel).getBillFormId(), "id", new QFilter[]{valueQFilter, valuenumberQFilter});
                // When several records share the name and number, only the first match's id is
                // used.
                if (!ObjectUtils.isEmpty(baseDataRows) && baseDataRows.size() > 0) {
                    DynamicObject dynamicObject = baseDataRows.get(0);
                    row.put(VALUEID, dynamicObject.getLong("id"));
                } else {
                    // A missing record cancels the whole import, but the loop goes on, so each
                    // later failing row replaces the message and the user sees the last one.
                    e.setCancel(true);
                    e.setCancelMessage(String.format(ResManager.loadKDString("值编码：%1$s,值:%2$s查不到数据。", "AddresstermsEdit_5", "bamp-bastax-formplugin", new Object[0]), valuenumber, value));
                }
            }
        }
    }
}
