/*
 * Drives a tax code form. It narrows the tax type and area group lookups to the chosen tax system.
 * It asks for confirmation before a change to tax system, tax type or area group clears the detail
 * rows in entryentity1. It lets each detail row pick its value from a value dialog or a basedata
 * list. Page cache entries carry state between handlers: "change" and "isflag" stop handlers fired
 * by the plugin's own setValue calls, each header field key holds that field's previous id for
 * rollback, and "currentrow" records which row a popup serves so its close callback writes back
 * there.
 */
package kd.bamp.bastax.formplugin.taxcode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bamp.bastax.business.taxarea.TaxcAreaBusiness;
import kd.bamp.bastax.common.util.EmptyCheckUtils;
import kd.bamp.bastax.common.util.StringUtil;
import kd.bamp.bastax.formplugin.common.AbstractTaxPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaxcodePlugin extends AbstractTaxPlugin implements BeforeF7SelectListener {

    private static final String TAXTYPE = "taxtype";

    private static final String TAXCODETYPE = "taxcodetype";

    private static final String BASTAX_VALUE_DIALOG = "bastax_value_dialog";

    /**
     * Page cache key; while its value is "true", a header change was made by the plugin itself,
     * and propertyChanged skips the confirmation prompt and resets the key to "false".
     */
    private static final String CHANGE = "change";


    @Override
    public void registerListener(EventObject event) {
        //注册税种的单选录入框
        BasedataEdit taxtype = this.getView().getControl(TAXTYPE);
        // Both lookups get this plugin as listener so beforeF7Select can filter their lists before
        // they open.
        taxtype.addBeforeF7SelectListener(this);
        BasedataEdit taxareagroupEdit = this.getView().getControl("taxareagroup");
        taxareagroupEdit.addBeforeF7SelectListener(this);
        // Clicks on valuenumber reach click(), which opens the dialog or basedata list for the
        // current detail row.
        this.addClickListeners("valuenumber");
    }

    /**
     *  重写单选录入框初始化后的F7事件
     * @param beforeF7SelectEvent 事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // The tax type lookup needs a tax system; without one, an error is shown and the lookup is
        // cancelled so no unfiltered list opens.
        if (StringUtils.equalsIgnoreCase(fieldKey, TAXTYPE)){
            DynamicObject taxationsys = (DynamicObject) getModel().getValue("taxationsys");
            if (taxationsys == null){
                getView().showErrorNotification(ResManager.loadKDString("请先填写税收制度。", "TaxcodePlugin_5", "bamp-bastax-formplugin"));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            QFilter taxationsysidFilter = null;
            if(StringUtils.equalsIgnoreCase(fieldKey, TAXTYPE)){
                // Limits the tax type list to records whose taxationsysid equals the chosen tax
                // system's id.
                taxationsysidFilter = new QFilter("taxationsysid", "=", taxationsys.get("id"));
            }else {
                taxationsysidFilter =  new QFilter("taxationsys", "=", taxationsys.get("id"));
            }

            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.getListFilterParameter().setFilter(taxationsysidFilter);
        } else if(StringUtils.equals(fieldKey, "taxareagroup")){
            // The area group list is built from the tax areas of the tax system's country; with no
            // tax system, areaGroupIds stays null.
            DynamicObject taxationsysObj = this.getModel().getDataEntity().getDynamicObject("taxationsys");
            List<Long> areaGroupIds = null;
            if(taxationsysObj != null){
                Long countryId = taxationsysObj.getDynamicObject("countryid").getLong("id");
                DynamicObject[] objs = TaxcAreaBusiness.loadTaxcAreaByCountryId(countryId);
                if(objs != null && objs.length > 0){
                    // Collects each area's group id; duplicates are kept, so areas in groups 5, 5
                    // and 7 give the filter id in [5, 5, 7].
                    areaGroupIds = Arrays.stream(objs).map(o -> o.getLong("group.id")).collect(Collectors.toList());
                }
            }
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            if(!CollectionUtils.isEmpty(areaGroupIds)){
                QFilter idQFilter = new QFilter("id", "in", areaGroupIds);
                listShowParameter.getListFilterParameter().setFilter(idQFilter);
            }else {
                // When no group ids were found, a filter on id -1 is set instead of leaving the
                // list unfiltered.
                listShowParameter.getListFilterParameter().setFilter(new QFilter("id", "=", -1));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event){
        String fieldKey = event.getProperty().getName();
        // Fields other than the three header fields are handled in this branch and then return, so
        // only header changes reach the confirmation logic below.
        if (!StringUtils.equalsIgnoreCase("taxareagroup", fieldKey) &&
                !StringUtils.equalsIgnoreCase("taxtype",fieldKey) &&
                !StringUtils.equalsIgnoreCase("taxationsys",fieldKey)){
            if (StringUtils.equalsIgnoreCase("result",fieldKey)){
                ChangeData[] changedData = event.getChangeSet();
                for (ChangeData changedDatum : changedData) {
                    DynamicObject newValue = (DynamicObject) changedDatum.getNewValue();
                    // Only a non-empty new result is handled; clearing a result leaves the row's
                    // type, source and value as they were.
                    if (EmptyCheckUtils.isNotEmpty(newValue)){
                    Long resultId = 0L;
                    int row = changedDatum.getRowIndex();
                    if(!ObjectUtils.isEmpty(newValue)){
                        resultId = newValue.getLong("id");
                        // Two fixed result ids pin the row to valuetype 0 with a fixed basedata
                        // source. isflag is set first so the valuetype handler fired by the next
                        // setValue does not clear the source, and is cleared once both are set so a
                        // later user-picked type does. Any other result clears type and source.
                        if(1652818108961927168L == resultId){
                            getPageCache().put("isflag","1");
                            getModel().setValue("valuetype",0,row);
                            getModel().setValue("valuesource","bd_taxrate",row);
                        }else if(1652818532024594432L == resultId){
                            getPageCache().put("isflag","1");
                            getModel().setValue("valuetype",0,row);
                            getModel().setValue("valuesource","bd_minimumtax",row);
                        }else{
                            getPageCache().put("isflag","0");
                            getModel().setValue("valuetype",null,row);
                            getModel().setValue("valuesource",null,row);
                        }
                        // After the valuetype and valuesource updates, isflag is reset in every
                        // case, and the stored value is cleared because it was chosen for the
                        // previous result.
                        getPageCache().put("isflag","0");
                        getModel().setValue("valuenumber","",row);
                        getModel().setValue("valueId","",row);
                    }
                    }
                }
            }else if (StringUtils.equalsIgnoreCase("valuetype", fieldKey)){
                // The row comes from the entry's current row, not from the change set, so it
                // assumes the user is editing the focused row.
                int row = this.getModel().getEntryCurrentRowIndex("entryentity1");
                String valuetype = (String) this.getView().getModel().getValue("valuetype", row);
                String isflag = getPageCache().get("isflag");
                // A user-picked type clears the row's source and value, since they may not fit the
                // new type; a null type, as set for other results, clears nothing here.
                if (StringUtil.isNotEmpty(valuetype) && !"1".equals(isflag)){
                    getModel().setValue("valuesource",null, row);
                    getModel().setValue("valuenumber","", row);
                }
            }

            return;
        }
        // A value of "true" means this change came from confirmCallBack or from its rollback, not
        // from the user.
        String isChange = getPageCache().get(CHANGE);

        if (!"true".equals(isChange)){
            DynamicObject oldValue = (DynamicObject) event.getChangeSet()[0].getOldValue();
            // Keeps the old id under the field's own key, or "" when there was none, so a
            // cancelled prompt can restore it.
            getPageCache().put(fieldKey, ObjectUtils.isEmpty(oldValue) ? "" :oldValue.getString("id"));
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(fieldKey, this);
            DynamicObjectCollection taxrateRows = getModel().getEntryEntity("entryentity1");
            // The prompt is only needed when detail rows exist; with no rows the change is applied
            // at once.
            if (!ObjectUtils.isEmpty(taxrateRows) && taxrateRows.size() > 0){
                getView().showConfirm(ResManager.loadKDString("修改税收制度、税种或税收辖区将导致税码明细和相关维护数据被清空，是否确认修改？", "TaxcodePlugin_6", "bamp-bastax-formplugin"), MessageBoxOptions.OKCancel, confirmCallBackListener);
            }else {
                if (StringUtils.equalsIgnoreCase("taxationsys",fieldKey)){
                    // A new tax system invalidates the tax type, so it is cleared before the flags
                    // are reset.
                    getModel().setValue("taxtype",null);
                    setInitvalue();
                }else {
                    setInitvalue();
                }
            }
        }else {
            // Consumes the flag so the next user edit of a header field is prompted again.
            getPageCache().put(CHANGE,"false");
        }

        // Runs once a new tax system applies without a prompt (a confirmed one is handled in
        // confirmCallBack). The area group is cleared, then defaulted to the group of the first
        // tax area in the new system's country.
        if (StringUtils.equalsIgnoreCase("taxationsys",fieldKey) && !"true".equals(isChange) && getModel().getEntryEntity("entryentity1").isEmpty()){
			// Only the first change entry is read, since header fields carry a single value.
			ChangeData cd = event.getChangeSet()[0];
            //先清空税收辖区值
            getModel().setValue("taxareagroup",null);
            DynamicObject newTaxationsys = (DynamicObject) cd.getNewValue();
            if (!ObjectUtils.isEmpty(newTaxationsys)){
                //通过国家dyno  获取国家信息
                Long countryId = newTaxationsys.getDynamicObject("countryid").getLong("id");
                DynamicObject[] objs = TaxcAreaBusiness.loadTaxcAreaByCountryId(countryId);
                if(objs != null && objs.length > 0){
                    getModel().setValue("taxareagroup",objs[0].getDynamicObject("group").getPkValue());
                }
            }
		}

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent){
        //先获取字段值
        String fieldKey = messageBoxClosedEvent.getCallBackId();
        // The callback id is the field key given to ConfirmCallBackListener in propertyChanged, so
        // it tells which header field the prompt was for.
        if (StringUtils.equalsIgnoreCase("taxareagroup", fieldKey) || StringUtils.equalsIgnoreCase("taxtype", fieldKey) ||
                StringUtils.equalsIgnoreCase("taxationsys",fieldKey)){
            if(MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())){
                // Set before the setValue calls so the propertyChanged they fire skips the prompt,
                // and cleared after them, since none may fire.
                getPageCache().put(CHANGE,"true");
                if (StringUtils.equalsIgnoreCase("taxationsys",fieldKey)){
                    getModel().setValue("taxtype",null);
                    setInitvalue();
                }else {
                    setInitvalue();
                }

                // Detail rows are removed only after the header values are reset.
                getModel().deleteEntryData("entryentity1");
                getPageCache().put(CHANGE,"false");
                if (StringUtils.equalsIgnoreCase("taxationsys",fieldKey)){
                    // The confirmed tax system defaults the area group as an unprompted change does.
                    DynamicObject sys = (DynamicObject) getModel().getValue("taxationsys");
                    // With no tax system, objs is null and the area group is cleared; otherwise
                    // the first area's group is used.
                    DynamicObject[] objs = sys == null ? null : TaxcAreaBusiness.loadTaxcAreaByCountryId(sys.getDynamicObject("countryid").getLong("id"));
                    getModel().setValue("taxareagroup", objs != null && objs.length > 0 ? objs[0].getDynamicObject("group").getPkValue() : null);
                }
            }else{
                // On cancel the flag stops the restore from prompting again; for example, a tax
                // type changed from id 100 to 200 is set back to "100" from the page cache, or to
                // "" if it was empty.
                getPageCache().put(CHANGE,"true");
                getModel().setValue(fieldKey,getPageCache().get(fieldKey));
            }

        }
    }

    /**
     * Resets the three flags to false; it runs whenever a header change is applied, with or
     * without a prompt.
     */
    private void setInitvalue(){
		getModel().setValue("offsetlogo", false);
		getModel().setValue("deductible", false);
		getModel().setValue("impactcost", false);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // Both result and valuetype must be filled before a value can be picked for the row.
        if ("valuenumber".equals(key)){
            int row = this.getModel().getEntryCurrentRowIndex("entryentity1");
            String valuetype = (String) this.getView().getModel().getValue("valuetype", row);
            DynamicObject result = (DynamicObject) this.getView().getModel().getValue("result", row);
            String valuenumber = (String) this.getView().getModel().getValue("valuenumber", row);
             if (StringUtil.isEmpty(valuetype) || EmptyCheckUtils.isEmpty(result)){
                 this.getView().showErrorNotification(ResManager.loadKDString("请先维护结果和值类型。", "TaxcodePlugin_7", "bamp-bastax-formplugin"));
                 return;
             }
             // Type "0" means the value comes from a basedata list named by the row's value
             // source; any other type opens the free value dialog with the current text.
             if (!"0".equals(valuetype)){
                 getPageCache().put("currentrow", String.valueOf(row));
                 this.openPage(row, BASTAX_VALUE_DIALOG, valuenumber);
             }else {
                 DynamicObject dynamicObject = (DynamicObject) this.getView().getModel().getValue("valuesource", row);
                 if (dynamicObject == null) {
                     this.getView().showErrorNotification(ResManager.loadKDString("请先维护值来源。", "TaxcodePlugin_8", "bamp-bastax-formplugin"));
                     return;
                 }
                 // The value source's id is used as the entity key, so a source of bd_taxrate
                 // opens the bd_taxrate list.
                 String entity = dynamicObject.getString("id");
                 this.openPage(row, entity, valuenumber);
             }

        }
    }

    private void openPage(int row,String entity,String value){
        // The dialog path opens a modal form whose close callback id is BASTAX_VALUE_DIALOG and
        // passes the current value as the "valuenumber" custom parameter.
        if (BASTAX_VALUE_DIALOG.equals(entity)){
            FormShowParameter parameter = new FormShowParameter();
            //设置打开风格
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId(entity);
            parameter.setCloseCallBack(new CloseCallBack(this, BASTAX_VALUE_DIALOG));

            Map<String, Object> params = new HashMap(1);
            params.put("valuenumber",value);
            getPageCache().put("currentrow", String.valueOf(row));
            //增加自定义参数
            parameter.setCustomParams(params);
            //显示form
            this.getView().showForm(parameter);
        }else{
            ListShowParameter showParameter = new ListShowParameter();
            showParameter.setBillFormId(entity);
            FormConfig formConfig = FormMetadataCache.getListFormConfig(entity);
            // Without a list form config for the entity there is no F7 list form id to open, so
            // the lookup stops here.
            if (ObjectUtils.isEmpty(formConfig)) {
                this.getView().showErrorNotification(ResManager.loadKDString("基础资料打开异常。", "TaxcodePlugin_9", "bamp-bastax-formplugin"));
                return;
            }
            //基础资料类型的表查询不到时，需要进行提示
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entity);
            // An entity whose metadata has an empty alias has no table behind it, so the list is
            // not opened.
            if (ObjectUtils.isEmpty(entityType.getAlias())) {
                this.getView().showErrorNotification(ResManager.loadKDString("已选择基础资料类型的表不存在，请检查。", "TaxcodePlugin_10", "bamp-bastax-formplugin"));
                return;
            }


            // Tax rate and minimum tax lists show only enabled records ("1") for the chosen tax
            // system and tax type, and for the area group when one is set.
            if(StringUtil.isNotEmpty(entity) && ("bd_taxrate".equals(entity) || "bd_minimumtax".equals(entity)) ){
                DynamicObject taxationsys = (DynamicObject) getModel().getValue("taxationsys");
                DynamicObject taxtype = (DynamicObject) getModel().getValue("taxtype");
                DynamicObject taxareagroup = (DynamicObject) getModel().getValue("taxareagroup");
                if (EmptyCheckUtils.isEmpty(taxationsys) || EmptyCheckUtils.isEmpty(taxtype)){
                    this.getView().showTipNotification(ResManager.loadKDString("需同时选择税收制度和税种。", "TaxcodePlugin_11", "bamp-bastax-formplugin"));
                    return;
                }
                List<Long> validIds = this.getValidDataId(taxationsys.getLong("id"), taxtype.getLong("id"), "1",taxareagroup, entity);
                QFilter idsFilter = new QFilter("id", "in", validIds);
                showParameter.getListFilterParameter().setFilter(idsFilter);
            }

            // The list opens as a modal single-select lookup of 960 by 580 pixels using the
            // entity's F7 list form.
            showParameter.setFormId(formConfig.getF7ListFormId());
            StyleCss css = new StyleCss();
            css.setWidth("960px");
            css.setHeight("580px");
            showParameter.getOpenStyle().setInlineStyleCss(css);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setShowTitle(false);
            showParameter.setMultiSelect(false);
            showParameter.setLookUp(true);
            showParameter.setCustomParam("selectaction", "doOpenParent");
            showParameter.setCustomParam("modeltype", "BaseFormModel");
            showParameter.setCustomParam("isShowAllNoOrg", "true");
            // The callback id "valuenumber" routes the selection to the first branch of
            // closedCallBack.
            CloseCallBack closeCallBack = new CloseCallBack(this, "valuenumber");
            getPageCache().put("currentrow", String.valueOf(row));
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);
        }

    }

    /**
     * Returns the ids of records of the given entity whose taxationsys, taxcategoryid and enable
     * fields match the arguments, and whose taxarea matches the area group's id when one is given;
     * no match gives an empty list.
     */
    public List<Long> getValidDataId(Long taxationsysid, Long taxtypeid, String enable, DynamicObject taxareagroup, String entity) {
        List<Long> bids = new ArrayList(10);
        QFilter taxationsysFilter = new QFilter("taxationsys","=",taxationsysid);
        QFilter taxtypeFilter = new QFilter("taxcategoryid","=",taxtypeid);
        QFilter enableFilter = new QFilter("enable","=",enable);
        QFilter totalFilter = taxationsysFilter.and(taxtypeFilter).and(enableFilter);
        if (EmptyCheckUtils.isNotEmpty(taxareagroup)){
            QFilter taxareagroupFilter = new QFilter("taxarea","=",taxareagroup.get("id"));
            totalFilter.and(taxareagroupFilter);
        }
        // Only id, number and expdate are loaded, and only the id is read.
        DynamicObject[] records = BusinessDataServiceHelper.load(entity, "id,number,expdate", new QFilter[]{totalFilter});
        for (DynamicObject bd : records) {
            bids.add(bd.getLong("id"));
        }
        return bids;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent){
        if (StringUtils.equalsIgnoreCase("valuenumber", closedCallBackEvent.getActionId())){
            //通过获取到的信息进行转化
            ListSelectedRowCollection listDatas = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            //判空处理
            if (!ObjectUtils.isEmpty(listDatas) && listDatas.size() > 0){
                //单选返回，只取第一个
                int row = Integer.parseInt(getPageCache().get("currentrow"));
                ListSelectedRow selectedRow = listDatas.get(0);
                // The pick is written to the row the lookup was opened for: the name goes to
                // valuenumber and the primary key to valueId.
                getModel().setValue("valuenumber", selectedRow.getName(), row);
                getModel().setValue("valueId", selectedRow.getPrimaryKeyValue(), row);
            }
        } else if (StringUtils.equalsIgnoreCase(BASTAX_VALUE_DIALOG, closedCallBackEvent.getActionId())){
            // The dialog returns a map of strings; a null return leaves the row unchanged.
            Map<String, String> result = (Map<String, String>) closedCallBackEvent.getReturnData();
            if(result == null){
                return;
            }
            String valuenumber = result.get("valuenumber");
            int row = Integer.parseInt(getPageCache().get("currentrow"));
            // The dialog value is stored in both valuenumber and valueId of the row it was opened for.
            getModel().setValue("valuenumber", valuenumber, row);
            getModel().setValue("valueId", valuenumber, row);
        }

    }



}
