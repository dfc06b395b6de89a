/*
 * Drives the edit form of a product-catalogue bill whose entry grid holds either base-data values
 * or text values, depending on the item type field. beforeBindData and propertyChanged switch
 * which entry columns are visible and mandatory. click opens a multi-select list of the chosen
 * base-data entity, and closedCallBack writes the picked records into the grid. Changing the
 * base-data type asks for confirmation through showConfirmTips and confirmCallBack, which share
 * two page-cache keys. beforeImportData checks imported rows and fills them before they reach the
 * model.
 */
package kd.bamp.bastax.formplugin.euproduct;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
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
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 欧盟产品名录
 */
public class EUproductEdit extends AbstractBillPlugIn {

    /**
     * Entry field keys: basedatavalue is the clickable name cell, basedatanumber and
     * basedatavalueid store the picked record's number and id, textvalue holds free text, and
     * comparevalue is filled on import with either the resolved id or the text.
     */
    private static final String BASEDATAVALUE = "basedatavalue";
    private static final String BASEDATANUMBER = "basedatanumber";
    private static final String BASEDATAVALUEID = "basedatavalueid";
    private static final String TEXTVALUE = "textvalue";
    private static final String COMPAREVALUE = "comparevalue";

    /**
     * Header field holding the base-data type record; its number names the entity whose list is
     * opened in click and queried on import.
     */
    private static final String BASEDATATYPE = "basedatatype";

    private static final String MATERIALTYPE = "materialtype";
    /**
     * Action id that links the list form opened in click to the matching branch in closedCallBack.
     */
    private static final String SELECT_BASEDATAVALUE = "selectBasedataValue";
    private static final String BASTAX_EUPRODUCTBASE = "bastax_euproductbase";
    /**
     * Page-cache key set to "true" while a cancelled type change is being reverted, so the
     * revert's own change event does not prompt again.
     */
    private static final String TYPE_CHANGE = "is_change";
    /**
     * Page-cache key for the base-data type id held before the change; confirmCallBack reads it
     * back when the user cancels.
     */
    private static final String OLD_TYPE = "old_type";

    /**
     * 品目类型-商品名称
     */
    private static final String MATERIALTYPE_1 = "1";

    /**
     * 品目类型-材料成份
     */
    private static final String MATERIALTYPE_2 = "2";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers only the base-data value cell, so click reacts to that key alone.
        addClickListeners(BASEDATAVALUE);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object materialType = this.getModel().getValue(MATERIALTYPE);
        // Any value other than "1" takes the text branch, including an unset value, which
        // String.valueOf turns into "null".
        if (StringUtils.equalsIgnoreCase(String.valueOf(materialType), MATERIALTYPE_1)) {
            //商品名称需要基础资料必填
            this.configTextControl(false);
            this.configBaseDataControl(true);
        } else {
            //材料成份需要文本必填
            this.configTextControl(true);
            this.configBaseDataControl(false);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (StringUtils.equalsIgnoreCase(key, BASEDATAVALUE)) {
            DynamicObject dynamicObject = (DynamicObject) this.getView().getModel().getValue(BASEDATATYPE);
            //查基础资料的列表打开多选，先打开基础资料的表单、再根据表单内容去查找
            if (ObjectUtils.isEmpty(dynamicObject)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择基础资料类型", "EUproductEdit_0",
                        "bamp-bastax-formplugin", new Object[]{}));
                return;
            }
            // The base-data type record's number is used as the form id of the list to open.
            String entity = dynamicObject.getString("number");
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId(entity);
            // Without list metadata for that entity there is no F7 list form id to open, so the
            // click stops with an error.
            FormConfig formConfig = FormMetadataCache.getListFormConfig(entity);
            if (ObjectUtils.isEmpty(formConfig)) {
                this.getView().showErrorNotification(ResManager.loadKDString("基础资料打开异常", "EUproductEdit_1",
                        "bamp-bastax-formplugin", new Object[]{}));
                return;
            }
            listShowParameter.setFormId(formConfig.getF7ListFormId());
            StyleCss styleCss = new StyleCss();
            styleCss.setWidth("960px");
            styleCss.setHeight("580px");
            listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            listShowParameter.setShowTitle(false);
            //需要多选
            listShowParameter.setMultiSelect(true);
            //需要为lookUp状态
            listShowParameter.setLookUp(true);
            //需要自定义参数selectAction = "" (必须)
            listShowParameter.setCustomParam("selectaction", "doOpenParent");
            listShowParameter.setCustomParam("modeltype", "BaseFormModel");
            listShowParameter.setCustomParam("isShowAllNoOrg", "true");
            // Ids already present in the entry are filtered out of the list, so this dialog cannot
            // offer the same record twice.
            QFilter filterself = new QFilter("id", "not in", this.getSelectBasedataId());
            listShowParameter.getListFilterParameter().setFilter(filterself);
            // The close callback returns the selection to closedCallBack under
            // SELECT_BASEDATAVALUE.
            CloseCallBack closeCallBack = new CloseCallBack(this, SELECT_BASEDATAVALUE);
            listShowParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        if (StringUtils.equalsIgnoreCase(SELECT_BASEDATAVALUE, closedCallBackEvent.getActionId())) {
            ListSelectedRowCollection list = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            // A dialog closed with no selection leaves the grid unchanged.
            if (ObjectUtils.isEmpty(list)) {
                return;
            }
            DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity(BASTAX_EUPRODUCTBASE);
            EntryGrid entryGrid = this.getView().getControl(BASTAX_EUPRODUCTBASE);
            // The first selected record fills an existing grid row, and each further record gets a
            // new entry row. Example: picking three records fills one row and appends two.
            boolean isFirst = true;
            for (ListSelectedRow row : list) {
                if (isFirst) {
                    // The grid's first selected row receives the first record's id, number and
                    // name.
                    this.getModel().setValue(BASEDATAVALUEID, row.getPrimaryKeyValue(), entryGrid.getSelectRows()[0]);
                    this.getModel().setValue(BASEDATANUMBER, row.getNumber(), entryGrid.getSelectRows()[0]);
                    this.getModel().setValue(BASEDATAVALUE, row.getName(), entryGrid.getSelectRows()[0]);
                    isFirst = false;
                } else {
                    DynamicObject dy = new DynamicObject(dynamicObjectCollection.getDynamicObjectType());
                    // createNewEntryRow returns the new row's index, which becomes the target of
                    // the three setValue calls.
                    int index = this.getModel().createNewEntryRow(BASTAX_EUPRODUCTBASE, dy);
                    this.getModel().setValue(BASEDATAVALUEID, row.getPrimaryKeyValue(), index);
                    this.getModel().setValue(BASEDATANUMBER, row.getNumber(), index);
                    this.getModel().setValue(BASEDATAVALUE, row.getName(), index);
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        DynamicObjectCollection entryData = this.getModel().getEntryEntity(BASTAX_EUPRODUCTBASE);
        String fieldKey = e.getProperty().getName();

        // A type change prompts only when the entry has rows; with an empty entry the new type is
        // kept without asking.
        if (StringUtils.equalsIgnoreCase(fieldKey, BASEDATATYPE) && !entryData.isEmpty() && entryData.size() > 0) {
            //找到原来的值
            DynamicObject oldValue = (DynamicObject) e.getChangeSet()[0].getOldValue();
            // The old type's id is cached so that a cancel can restore it; an empty old value is
            // stored as an empty string.
            this.showConfirmTips(fieldKey, ObjectUtils.isEmpty(oldValue) ? "" : oldValue.getString("id"));
        } else if (StringUtils.equalsIgnoreCase(fieldKey, MATERIALTYPE)) {
            Object materialType = this.getModel().getValue(MATERIALTYPE);
            //切换品目类型，清空现有物料
            this.getModel().deleteEntryData(BASTAX_EUPRODUCTBASE);
            if (StringUtils.equalsIgnoreCase(String.valueOf(materialType), MATERIALTYPE_1)) {
                //商品名称需要基础资料必填
                this.configTextControl(false);
                this.configBaseDataControl(true);
            } else {
                //材料成份需要文本必填
                this.getModel().setValue(BASEDATATYPE, null);
                this.configTextControl(true);
                this.configBaseDataControl(false);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String fieldKey = messageBoxClosedEvent.getCallBackId();
        // The callback id is the field key passed to ConfirmCallBackListener in showConfirmTips.
        if (StringUtils.equalsIgnoreCase(fieldKey, BASEDATATYPE)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                //点了确定
                this.getPageCache().put(TYPE_CHANGE, ("false"));
                // Confirming empties the entry, and the flag stays "false" so the next type change
                // prompts again.
                this.getModel().deleteEntryData(BASTAX_EUPRODUCTBASE);
            } else {
                //点了取消
                this.getPageCache().put(TYPE_CHANGE, ("true"));
                String oldTypeId = this.getPageCache().get(OLD_TYPE);
                // The old type is restored from the id string held in the page cache.
                this.getModel().setValue(BASEDATATYPE, oldTypeId);
            }
        }
    }

    /**
     * Shows the confirmation unless the flag marks this change as a revert; in that case it only
     * clears the flag. Example: the user changes type A to B and cancels, so the flag becomes
     * "true"; restoring A calls this method again, which sees "true", sets "false" and does not
     * prompt.
     */
    private void showConfirmTips(String fieldKey, String oldValue) {
        if (!"true".equals(this.getPageCache().get(TYPE_CHANGE))) {
            this.getPageCache().put(OLD_TYPE, oldValue);
            ConfirmCallBackListener confirmCallbackListener = new ConfirmCallBackListener(fieldKey, this);
            this.getView().showConfirm(ResManager.loadKDString("修改基础资料类型，基础资料值将被清空，确定要修改吗?", "EUproductEdit_2",
                    "bamp-bastax-formplugin", new Object[]{}), MessageBoxOptions.OKCancel, confirmCallbackListener);
        } else {
            this.getPageCache().put(TYPE_CHANGE, "false");
        }
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        // Only JSON-object source data is checked; anything else is imported unchanged.
        if (ObjectUtils.isEmpty(e.getSourceData()) || !(e.getSourceData() instanceof JSONObject)) {
            return;
        }
        JSONObject json = (JSONObject) e.getSourceData();
        String materialType = json.getString(MATERIALTYPE);
        JSONObject type = json.getJSONObject("basedatatype");
        // Item types other than "1" and "2" pass through without any checks.
        if (StringUtils.equalsIgnoreCase(materialType, MATERIALTYPE_1)) {
            //1-商品名称，不能填写文本值
            List<Long> basedatavalueids = new ArrayList<>();
            JSONArray basevalue = json.getJSONArray("bastax_euproductbase");
            // A missing type is rejected first, because its number names the entity queried for
            // every row.
            if (ObjectUtils.isEmpty(type)) {
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("基础资料编码不能为空", "EUproductEdit_6",
                        "bamp-bastax-formplugin", new Object[]{}));
                return;
            }
            String baseDataType = type.getString("number");
            // An absent entry array is treated as empty, so the type check is then the only check
            // applied.
            for (Object object : basevalue == null ? new JSONArray() : basevalue) {
                JSONObject row = (JSONObject) object;
                String basedatavalue = row.getString("basedatavalue");
                // Each row is resolved by querying the type's entity for a record that matches
                // both this name and this number.
                String basedatanumber = row.getString("basedatanumber");
                //商品名称、基础资料编码、基础资料id
                DynamicObjectCollection baseDataRows = QueryServiceHelper.query(
                        baseDataType,
                        "id",
                        new QFilter[]{new QFilter("name", "=", basedatavalue).and(
                                new QFilter("number", "=", basedatanumber))}
                );
                // A row with no matching record cancels the whole import, and the message names
                // the row's base-data name.
                if (ObjectUtils.isEmpty(baseDataRows) || baseDataRows.size() <= 0) {
                    e.setCancel(true);
                    e.setCancelMessage(String.format(
                            "%1$s%2$s%3$s",
                            ResManager.loadKDString("基础资料名称为", "EUproductEdit_8",
                                    "bamp-bastax-formplugin", new Object[]{}),
                            basedatavalue,
                            ResManager.loadKDString("查不到数据", "EUproductEdit_5",
                                    "bamp-bastax-formplugin", new Object[]{}))
                    );
                    return;
                } else {
                    // When several records match, the id of the first returned row is used.
                    DynamicObject dynamicObject = baseDataRows.get(0);
                    Long basedatavalueid = dynamicObject.getLong("id");
                    // Two rows that resolve to the same id cancel the import. For example, if two
                    // rows both resolve to id 100, the second is rejected as a duplicate name.
                    if (basedatavalueids.contains(basedatavalueid)) {
                        e.setCancel(true);
                        e.setCancelMessage(String.format(
                                ResManager.loadKDString("重复的基础资料名称：%1$s", "EUproductEdit_10",
                                        "bamp-bastax-formplugin", new Object[]{}),
                                basedatavalue));
                        return;
                    }
                    basedatavalueids.add(dynamicObject.getLong("id"));
                    // The resolved id goes into both basedatavalueid and comparevalue, and the
                    // text value is cleared because type 1 rows carry no text.
                    row.put(BASEDATAVALUEID, basedatavalueid);
                    row.put(COMPAREVALUE, basedatavalueid);
                    row.put(TEXTVALUE, null);
                }
            }
        } else if (StringUtils.equalsIgnoreCase(materialType, MATERIALTYPE_2)) {
            //2-材料成份，不能填写基础资料
            JSONArray basevalue = json.getJSONArray("bastax_euproductbase");
            // An empty entry is rejected for item type 2. Type 1 has no such check, and an empty or
            // absent array passes its loop.
            if (ObjectUtils.isEmpty(basevalue)) {
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("文本值不能为空", "EUproductEdit_9",
                        "bamp-bastax-formplugin", new Object[]{}));
                return;
            }
            for (Object object : basevalue) {
                JSONObject row = (JSONObject) object;
                String textValue = row.getString("textvalue");
                // Every row must carry text, and the first empty one cancels the import; rows
                // before it have already been rewritten in the JSON.
                if (StringUtils.isEmpty(textValue)) {
                    e.setCancel(true);
                    e.setCancelMessage(ResManager.loadKDString("文本值不能为空", "EUproductEdit_9",
                            "bamp-bastax-formplugin", new Object[]{}));
                    return;
                }
                // Text rows use the text itself as comparevalue, and their base-data name and
                // number are cleared.
                row.put(COMPAREVALUE, textValue);
                row.put(BASEDATAVALUE, null);
                row.put(BASEDATANUMBER, null);
            }
        }
    }

    /**
     * 查询已经选择的基础资料
     */
    private List<Long> getSelectBasedataId() {
        // Collects the base-data ids of entry rows that have one, skipping empty cells; click uses
        // this list to filter the picker.
        DynamicObjectCollection entryData = this.getModel().getEntryEntity(BASTAX_EUPRODUCTBASE);
        return entryData.stream().filter(o -> !ObjectUtils.isEmpty(o.get(BASEDATAVALUEID)))
                .map(o -> o.getLong(BASEDATAVALUEID)).collect(Collectors.toList());
    }

    /**
     * 设置控件是否必填项
     */
    private void setMustInput(String key, boolean isEnable) {
        // The control for the key is cast to FieldEdit so that its mandatory flag can be set.
        FieldEdit fieldEdit = getControl(key);
        fieldEdit.setMustInput(isEnable);
    }

    /**
     * 配置基础资料控件是否必填、可见
     */
    private void configBaseDataControl(boolean isEnable) {
        // The type header field becomes mandatory together with the value cell, but only the value
        // name and number columns change visibility.
        this.setMustInput(BASEDATATYPE, isEnable);
        this.setMustInput(BASEDATAVALUE, isEnable);
        this.getView().setVisible(isEnable, BASEDATAVALUE, BASEDATANUMBER);
    }

    /**
     * 配置文本控件是否必填、可见
     */
    private void configTextControl(boolean isEnable) {
        this.setMustInput(TEXTVALUE, isEnable);
        // The text column's visibility follows its mandatory flag.
        this.getView().setVisible(isEnable, TEXTVALUE);
    }

}
