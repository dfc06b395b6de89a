/*
 * Drives the tax organization form: it opens the form non-modally and sizes it, and it prefills
 * the header from a bos_org record passed in as a custom parameter. It switches required fields as
 * the taxpayer flag changes and checks data before save, entry delete, entry enable/disable and
 * import. Most steps branch on SystemParamUtil.isOverseasTaxOrg for the root org. In that mode the
 * entryentity rows, one per tax system, feed the header taxpayer fields; otherwise the header
 * fields are pushed into the CHN_TAXATIONSYS row. The page cache key unifiedsocialcode, filled in
 * afterBindData, is the baseline that the save check compares against. Enable and disable hand
 * their results from beforeDoOperation to afterDoOperation as JSON in the operation variable
 * extendParam.
 */
package kd.bamp.bastax.formplugin.taxorg;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import kd.bamp.bastax.business.taxarea.TaxcAreaBusiness;
import kd.bamp.bastax.common.constant.OrgConstant;
import kd.bamp.bastax.common.util.DateUtils;
import kd.bamp.bastax.common.util.EmptyCheckUtils;
import kd.bamp.bastax.common.util.PermissionUtils;
import kd.bamp.bastax.common.util.StringUtil;
import kd.bamp.bastax.common.util.param.SystemParamUtil;
import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * The plugin registers itself as the before- and after-F7 listener, so beforeF7Select and
 * afterF7Select below receive events from the entry grid's basedata fields.
 */
public class TaxorgPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Field keys of the entry grid and its columns. ENTRYENTITY is used both as the entity key for
     * model calls and as the control key for the EntryGrid.
     */
    private final static String ENTRYENTITY = "entryentity";
    private final static String ENTRY_TAXATIONSYS = "entry_taxationsys";
    private final static String ENTRY_APPLYTAXTYPE = "entry_applytaxtype";
    private final static String ENTRY_TAXAREA = "entry_taxarea";
    private final static String ENTRY_ISTAXPAYER = "entry_istaxpayer";
    private final static String ENTRY_TAXPAYER = "entry_taxpayer";
    /**
     * A value of "1" in this column marks a row whose taxpayer detail is already kept. Such a row
     * cannot be deleted, and disableTaxationSys locks its tax system cell.
     */
    private final static String ENTRY_TAXPAYERDETAIL = "entry_taxpayerdetail";
    private final static String ENTRY_UNIFIEDSOCIALCODE = "entry_unifiedsocialcode";
    private final static String ENTRY_STATUS = "entry_status";

    @Override
    public void registerListener(EventObject e) {
        // Only the tax system field gets the after-select listener, which fills the row's code;
        // apply tax type and tax area only need their selection lists filtered beforehand.
        super.registerListener(e);
        BasedataEdit taxationsysEdit = this.getView().getControl("entry_taxationsys");
        taxationsysEdit.addBeforeF7SelectListener(this);
        taxationsysEdit.addAfterF7SelectListener(this);
        MulBasedataEdit mulBasedataEdit = this.getView().getControl("entry_applytaxtype");
        mulBasedataEdit.addBeforeF7SelectListener(this);
        BasedataEdit taxAreaEdit = this.getView().getControl("entry_taxarea");
        taxAreaEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // The open style is set non-modal and then given an inline size that depends on the
        // overseas mode.
        super.preOpenForm(e);
        // 设置窗体非模态打开
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.NonModal);
        FormShowParameter formShowParameter = (FormShowParameter) e.getSource();
        formShowParameter.setOpenStyle(openStyle);

        // With overseas tax on, the form opens at 850x460 pixels to fit the entry grid; otherwise
        // at 650x300.
        Boolean isOverseasTaxOrg = SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId());
        StyleCss css = new StyleCss();
        if(isOverseasTaxOrg) {
            css.setWidth("850px");
            css.setHeight("460px");
        } else {
            css.setWidth("650px");
            css.setHeight("300px");
        }
        openStyle.setInlineStyleCss(css);
    }

    @Override
    public void afterLoadData(EventObject e) {
        ((BasedataPropEdit) this.getControl("name")).setMustInput(true);
        ((BasedataPropEdit) this.getControl("number")).setMustInput(true);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Prefill runs only when the caller passed listOrgId. The key read for the org type is
        // spelled cmborttypeId, and the caller must use that exact spelling.
        super.beforeBindData(e);
        String listOrgId = (String) this.getView().getFormShowParameter().getCustomParam("listOrgId");
        String cmborgtypeId = (String) this.getView().getFormShowParameter().getCustomParam("cmborttypeId");
        if(StringUtils.isNotBlank(listOrgId)) {
            // Long.parseLong throws NumberFormatException if listOrgId is not numeric, so the
            // caller must pass a plain numeric id.
            long orgId = Long.parseLong(listOrgId);
            // Loads the org by id with the fields needed below. If no row matches, nothing is
            // prefilled and the method goes straight to the panel and lock steps.
            DynamicObject[] load = BusinessDataServiceHelper.load("bos_org", "id,name,number,uniformsocialcreditcode,orgpattern,patterntype", new QFilter[]{new QFilter("id", "=", orgId)});
            if (load != null && load.length > 0) {
                DynamicObject org = load[0];

                // The tax organization takes the org's own id as its id, so the two records share
                // one key.
                this.getModel().setValue("id", orgId); //带入组织ID
                this.getModel().setValue("org", org);
                // isEntityByOrg is true only for an org pattern whose pattern type is "1" or "2".
                // That flag decides both the taxpayer name prefill and the istaxpayer value.
                boolean istaxpayer = isEntityByOrg(org);
                // 主体为组织类型时带入名称
                if (istaxpayer) {
                    this.getModel().setValue("taxpayer", org.getString("name"));
                }

                // The credit code and the taxpayer flag are copied even when the flag is false, so
                // a non-taxpayer org still carries its code.
                this.getModel().setValue("unifiedsocialcode", org.getString("uniformsocialcreditcode"));
                this.getModel().setValue("istaxpayer", istaxpayer);
                // The org type is set only when its id was passed and a bos_org_biz row was found;
                // otherwise the field keeps its default.
                if(StringUtils.isNotBlank(cmborgtypeId)) {
                    DynamicObject[] cmborgtypeObjs = BusinessDataServiceHelper.load("bos_org_biz", "id,fname,fnumber", new QFilter[]{new QFilter("id", "=", Long.parseLong(cmborgtypeId))});
                    if (cmborgtypeObjs != null && cmborgtypeObjs.length > 0) {
                        DynamicObject cmborgtypeObj = cmborgtypeObjs[0];
                        this.getModel().setValue("cmborgtype", cmborgtypeObj);
                    }
                }
            }
        }

        // These two calls run whether or not prefill happened, so panel visibility and row locks
        // also apply to existing records.
        visibleFlex();
        disableTaxationSys();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Only a true flag marks the fields required. A false or null flag leaves them at their
        // form defaults; propertyChanged handles later toggles in both directions.
        Boolean newValue = (Boolean) this.getModel().getValue("istaxpayer");
        TextEdit taxpayer = this.getControl("taxpayer");
        TextEdit unifiedsocialcodeEdit = this.getControl("unifiedsocialcode");
        if(newValue != null && newValue) {
            taxpayer.setMustInput(true);
            unifiedsocialcodeEdit.setMustInput(true);
        }

        // The trimmed code stored here is the baseline the save check compares against. A blank
        // code stores nothing, so later compares run with no cached value.
        String unifiedsocialcode = (String) this.getModel().getValue("unifiedsocialcode");
        if (StringUtils.isNotBlank(unifiedsocialcode)) {
            getPageCache().put("unifiedsocialcode", StringUtil.trim(unifiedsocialcode));
        }
        // A pk that is empty or "0" means a new record, which is left editable. For a saved
        // record, a user lacking the specific permission gets the taxpayer fields, the org type
        // and buttonap1 locked.
        Object pk = getModel().getDataEntity().getPkValue();
        if (EmptyCheckUtils.isNotEmpty(pk) && !StringUtils.equals("0", String.valueOf(pk))) {
            boolean hasSpecificPerm = PermissionUtils.hasSpecificPerm(getView(), "4715a0df000000ac");
            if (!hasSpecificPerm) {
                getView().setEnable(Boolean.FALSE, "taxpayer", "istaxpayer", "isvirtual", "unifiedsocialcode", "cmborgtype"
                        , "buttonap1");
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        ((BasedataPropEdit) this.getControl("name")).setMustInput(true);
        ((BasedataPropEdit) this.getControl("number")).setMustInput(true);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Reacts to two fields: the header taxpayer flag, and the tax system column of the entry
        // grid.
        String propertyName = args.getProperty().getName();
        if("istaxpayer".equals(propertyName)) {
            // Reads the first change set entry. Example: switching istaxpayer to true makes the
            // taxpayer name and credit code required; switching to false or null drops both back
            // to optional.
            Boolean newValue = (Boolean) args.getChangeSet()[0].getNewValue();
            TextEdit taxpayer = this.getControl("taxpayer");
            TextEdit unifiedsocialcode = this.getControl("unifiedsocialcode");
            if(newValue != null && newValue) {
                taxpayer.setMustInput(true);
                unifiedsocialcode.setMustInput(true);
            } else {
                taxpayer.setMustInput(false);
                unifiedsocialcode.setMustInput(false);
            }
        } else if (StringUtil.equalsIgnoreCase(propertyName, ENTRY_TAXATIONSYS)) {
            // 纳税人名称为空的分录行，带出表头的纳税人名称。
            DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
            // Every row with an empty entry taxpayer is filled from the header, not only the
            // changed row. Rows that already have a name keep it.
            IntStream.range(0, collection.size()).forEach((focusRow) -> {
                DynamicObject focusRowObject = collection.get(focusRow);
                String entryTaxpayer = focusRowObject.getString(ENTRY_TAXPAYER);
                if (StringUtil.isEmpty(entryTaxpayer)) {
                    this.getModel().setValue(ENTRY_TAXPAYER, this.getModel().getValue("taxpayer"), focusRow);
                }
            });
            // The apply tax type and tax area of the focused row are cleared because both lists
            // are filtered by that row's tax system in beforeF7Select. An old value could belong
            // to another system. The focused row is taken to be the row whose tax system changed.
            EntryGrid entryentity = this.getControl(ENTRYENTITY);
            int focusRow = entryentity.getEntryState().getFocusRow();
            this.getModel().setValue(ENTRY_APPLYTAXTYPE, null, focusRow);
            this.getModel().setValue(ENTRY_TAXAREA, null, focusRow);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Branches on the operate key; only save, deleteentry, entry_enable and entry_disable are
        // handled here.
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("save".equals(operateKey)) {
            // 去除统一社会信用代码开头的空格。
            this.getModel().setValue("unifiedsocialcode", StringUtil.trim((String) this.getModel().getValue("unifiedsocialcode")));
            // 去除纳税人名称开头的空格。
            this.getModel().setValue("taxpayer", StringUtil.trim((String) this.getModel().getValue("taxpayer")));
            // Each row's code and taxpayer are trimmed in place through setValue, so the stored
            // data is trimmed too.
            DynamicObjectCollection coll = this.getModel().getEntryEntity(ENTRYENTITY);
            IntStream.range(0, coll.size()).forEach((focusRow) -> {
                DynamicObject focusRowObject = coll.get(focusRow);
                // 去除税号和纳税人名称的空格。
                this.getModel().setValue(ENTRY_UNIFIEDSOCIALCODE, StringUtil.trim(focusRowObject.getString(ENTRY_UNIFIEDSOCIALCODE)), focusRow);
                this.getModel().setValue(ENTRY_TAXPAYER, StringUtil.trim(focusRowObject.getString(ENTRY_TAXPAYER)), focusRow);
            });
            // An empty org stops the save at once, before any other check runs.
            if (ObjectUtils.isEmpty(this.getModel().getValue("org"))) {
                args.setCancel(true);
                this.getView().showErrorNotification(ResManager.loadKDString("编码或名称不能为空。", "TaxorgPlugin_0", "bamp-bastax-formplugin", new Object[0]));
                return;
            }
            // 已授权后，统一社会信用代码不能修改
            String licensestatus = (String) this.getModel().getValue("licensestatus");
            String old = this.getPageCache().get("unifiedsocialcode");

            // In overseas mode the code to guard is taken from the first CHN_TAXATIONSYS row. If
            // there is no such row, the value stays null and the lock check below is skipped.
            if (SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId())) {
                String entryUnifiedsocialcode = null;
                DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
                for (int focusRow = 0; focusRow < collection.size(); ++focusRow) {
                    DynamicObject row = collection.get(focusRow);
                    if (OrgConstant.CHN_TAXATIONSYS.equals(row.getLong("entry_taxationsys.id"))) {
                        entryUnifiedsocialcode = row.getString(ENTRY_UNIFIEDSOCIALCODE);
                        break;
                    }
                }

                // Example: baseline "X1", CHN row code "X2", status "B" cancels the save. The same
                // change with any status other than B or C passes.
                if (null != entryUnifiedsocialcode && (StringUtils.equals("B", licensestatus) || StringUtils.equals("C", licensestatus)) && !StringUtils.equals(old, entryUnifiedsocialcode)) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("只有未授权的税务组织才可以修改税号。", "TaxorgPlugin_26", "bamp-bastax-formplugin", new Object[0]));
                    return;
                }
            } else {
                // Without overseas tax the header code is compared instead. A code changed on a
                // record in status C is rejected the same way.
                String unifiedsocialcode = (String) this.getModel().getValue("unifiedsocialcode");
                if ((StringUtils.equals("B", licensestatus) || StringUtils.equals("C", licensestatus)) && !StringUtils.equals(old, unifiedsocialcode)) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(ResManager.loadKDString("只有未授权的税务组织才可以修改统一社会信用代码", "TaxorgPlugin_3", "bamp-bastax-formplugin", new Object[0]));
                    return;
                }
            }

            //逻辑校验
            if(validateFail()) {
                args.setCancel(true);
                return;
            }
            if( SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId())) {
                DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
                // In overseas mode at least one tax system row is required.
                if(ObjectUtils.isEmpty(collection)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请按要求填写：税收制度。", "TaxorgPlugin_27", "bamp-bastax-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // 同一税收制度下任一行已维护纳税企业信息，则该税收制度的所有行都标记为已维护
                Map<String, String> entryTaxpayerDetailMap = collection.stream()
                        .filter(row -> StringUtil.equalsIgnoreCase("1", row.getString(ENTRY_TAXPAYERDETAIL)))
                        .collect(Collectors.toMap(o -> o.getString("entry_taxationsys.id"),o -> "1", (k1,k2) -> k1));
                // Example: rows (A,"1"), (A,""), (B,"") become (A,"1"), (A,"1"), (B,""). All rows
                // of a tax system share the flag, and a row whose system has no marked row is
                // cleared to "".
                IntStream.range(0, collection.size()).forEach(focusRow -> {
                    DynamicObject focusRowObject =  collection.get(focusRow);
                    this.getModel().setValue(ENTRY_TAXPAYERDETAIL, ObjectUtils.isEmpty(entryTaxpayerDetailMap.get(focusRowObject.getString("entry_taxationsys.id"))) ? "" : "1", focusRow);
                });
                // 表头的纳税人信息取中国大陆税收制度的分录行
                boolean isCHN = false;
                // The header is copied from each CHN_TAXATIONSYS row in turn, so with several such
                // rows the last one wins. isvirtual is set to the opposite of the row's taxpayer
                // flag.
                for (DynamicObject row : collection) {
                    if(OrgConstant.CHN_TAXATIONSYS.equals(row.getLong("entry_taxationsys.id"))) {
                        isCHN = true;
                        this.getModel().setValue("taxpayer", row.get(ENTRY_TAXPAYER));
                        this.getModel().setValue("istaxpayer", row.get(ENTRY_ISTAXPAYER));
                        this.getModel().setValue("unifiedsocialcode", row.getString(ENTRY_UNIFIEDSOCIALCODE));
                        this.getModel().setValue("isvirtual", row.getBoolean(ENTRY_ISTAXPAYER) ? Boolean.FALSE : Boolean.TRUE);
                    }

                }

                // Without a CHN row the header taxpayer fields stay unfilled, so they are made
                // optional to keep save from failing on them.
                if(!isCHN) {
                    TextEdit taxpayer = this.getControl("taxpayer");
                    TextEdit unifiedsocialcode = this.getControl("unifiedsocialcode");
                    // 最后在校验下表头是否纳税人相关的字段非必录
                    taxpayer.setMustInput(false);
                    unifiedsocialcode.setMustInput(false);
                }
            } else {
                // 中国大陆税收制度的分录行同步表头的纳税人名称、税号、是否纳税人、状态
                DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
                for (int focusRow = 0; focusRow < collection.size(); ++focusRow) {
                    DynamicObject row = collection.get(focusRow);
                    if(OrgConstant.CHN_TAXATIONSYS.equals(row.getLong("entry_taxationsys.id"))) {
                        this.getModel().setValue(ENTRY_TAXPAYER, this.getModel().getValue("taxpayer"), focusRow);
                        this.getModel().setValue(ENTRY_ISTAXPAYER, this.getModel().getValue("istaxpayer"), focusRow);
                        this.getModel().setValue(ENTRY_UNIFIEDSOCIALCODE, this.getModel().getValue("unifiedsocialcode"), focusRow);
                        this.getModel().setValue(ENTRY_STATUS, this.getModel().getValue("status"), focusRow);
                    }
                }
            }
            // Runs after the syncing above. When a CHN row fed the header, isvirtual is the
            // opposite of istaxpayer and this cannot trip; it catches header values set directly.
            Boolean istaxpayer = (Boolean) this.getModel().getValue("istaxpayer");
            Boolean isvirtual = (Boolean) this.getModel().getValue("isvirtual");
            if(istaxpayer && isvirtual) {
                args.setCancel(true);
                DynamicObject org = (DynamicObject) this.getModel().getValue("org");
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("%1$s：纳税主体不能是虚体税务组织。", "TaxorgPlugin_1", "bamp-bastax-formplugin", new Object[0]),org.getString("number")));
                return;
            }

        } else if (StringUtil.equalsIgnoreCase(operateKey, "deleteentry")) {
            // Every selected row is checked. The first one marked "1" cancels the delete, and its
            // index plus one is shown, so grid index 2 is reported as row 3.
            EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
            int[] selectRows = entryGrid.getSelectRows();
            for (int selectRow : selectRows) {
                if(StringUtil.equalsIgnoreCase("1",
                        this.getModel().getEntryRowEntity(ENTRYENTITY, selectRow).getString(ENTRY_TAXPAYERDETAIL))) {
                    args.setCancel(true);
                    String info = ResManager.loadKDString("第%1$s行已维护纳税主体信息，请先删除纳税主体信息。",
                            "TaxorgPlugin_5", "bamp-bastax-formplugin", new Object[]{selectRow + 1});
                    this.getView().showErrorNotification(info);
                    return;
                }
            }
        } else if(StringUtil.equalsIgnoreCase(operateKey, "entry_enable")) {
            // "1" enables and "0" disables. disAndEnableStatus sets the row values and may cancel
            // the operation.
            disAndEnableStatus(args, "1");
        } else if(StringUtil.equalsIgnoreCase(operateKey, "entry_disable")) {
            disAndEnableStatus(args, "0");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Both enable and disable read back the JSON that disAndEnableStatus stored in the
        // operation's extendParam variable.
        String key = afterDoOperationEventArgs.getOperateKey();
        if (StringUtil.equalsIgnoreCase(key, "entry_enable") || StringUtil.equalsIgnoreCase(key, "entry_disable")) {
            String extendParam = ((Donothing)afterDoOperationEventArgs.getSource()).getOption().getVariableValue("extendParam");
            JSONObject jsonObject = JSONObject.parseObject(extendParam);
            String status = jsonObject.getString("status");
            Integer selectRows = jsonObject.getInteger("selectRows");
            // The JSON array is cast raw to a list; only its size is used here.
            List<Long> successEntryPkIdList = (List) jsonObject.getJSONArray("entryId");
            // A success toast appears only when every selected row changed. Example: 3 selected
            // and 2 changed shows no toast, only the earlier tip naming the failed row. 0 selected
            // also shows none.
            if (selectRows.intValue() == successEntryPkIdList.size() && selectRows.intValue() != 0) {
                this.getView().showSuccessNotification(StringUtil.equalsIgnoreCase(status, "1") ? ResManager.loadKDString("启用成功。",
                        "TaxorgPlugin_29", "bamp-bastax-formplugin", new Object[0])
                        : ResManager.loadKDString("禁用成功。", "TaxorgPlugin_30", "bamp-bastax-formplugin", new Object[0]));
            }

            // 纳税企业 = 是，禁用纳税信息
            disableTaxationSys();
        } else if(StringUtil.equalsIgnoreCase(key, "newentry")) {
            DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
            // All rows are checked after a new row is added, not only the new one. Taxpayer rows
            // with no name get the org's name when an org is set.
            IntStream.range(0, collection.size()).forEach(focusRow -> {
                DynamicObject focusRowObject = collection.get(focusRow);
                boolean istaxpayer = focusRowObject.getBoolean(ENTRY_ISTAXPAYER);
                // 若新增的分录:是否纳税人为是,纳税人名称为空的时候，自动带出组织的名称
                if(istaxpayer && StringUtil.isEmpty(focusRowObject.getString(ENTRY_TAXPAYER))) {
                    DynamicObject org = (DynamicObject)this.getModel().getValue("org");
                    if(org != null) {
                        this.getModel().setValue(ENTRY_TAXPAYER, org.getString("name"), focusRow);
                    }
                }
            });
        }
    }

    /**
     * 启用禁用行数据
     * @param status 0禁用，1启用
     */
    private void disAndEnableStatus(BeforeDoOperationEventArgs args, String status) {
        // Each selected row is sorted. Enabling an already enabled row or disabling an already
        // disabled row adds its 1-based number to failList; other rows get the new status and
        // their entry id is collected.
        FormOperate source = (FormOperate) args.getSource();
        EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
        int[] selectRows = entryGrid.getSelectRows();
        if(ObjectUtils.isEmpty(selectRows)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "TaxorgPlugin_15", "bamp-bastax-formplugin", new Object[0]));
            args.setCancel(true);
        }
        List<Integer> failList = new ArrayList<>();
        List<Long> successEntryPkIdList = new ArrayList<>();
        // Example for enable: row 0 already enabled and row 1 disabled gives failList [1]. Row 1
        // is set to "1", and its id goes to successEntryPkIdList.
        for (int selectRow : selectRows) {
            // 启用校验，当行分录，已经是"启用"状态会校验并保存失败提示
            if(StringUtil.equalsIgnoreCase(status, "1")
                    && this.getModel().getEntryRowEntity(ENTRYENTITY, selectRow).getBoolean(ENTRY_STATUS)) {
                failList.add(selectRow + 1);
            } else if(StringUtil.equalsIgnoreCase(status, "0")
                    && !this.getModel().getEntryRowEntity(ENTRYENTITY, selectRow).getBoolean(ENTRY_STATUS)) {
                failList.add(selectRow + 1);
            } else {
                this.getModel().setValue(ENTRY_STATUS, status, selectRow);
                successEntryPkIdList.add(this.getModel().getEntryRowEntity(ENTRYENTITY, selectRow).getLong("id"));
            }
        }

        // Failed rows are listed comma-joined in one tip, such as "1,3", with the text chosen by
        // the target status.
        if(!ObjectUtils.isEmpty(failList)) {
            if ("1".equals(status)) {
                this.getView().showTipNotification(ResManager.loadKDString("第%1$s行的数据已为可用状态。",
                        "TaxorgPlugin_6", "bamp-bastax-formplugin", new Object[]{StringUtil.join(failList, ",")}));
            } else if ("0".equals(status)) {
                this.getView().showTipNotification(ResManager.loadKDString("第%1$s行的数据已为禁用状态。",
                        "TaxorgPlugin_7", "bamp-bastax-formplugin", new Object[]{StringUtil.join(failList, ",")}));
            }
        }

        // selectRows holds the total number of selected rows, not the successes; afterDoOperation
        // compares it with the entryId count. WriteClassName adds type data to the JSON string.
        if(!ObjectUtils.isEmpty(successEntryPkIdList)) {
            JSONObject extendJsonObject = new JSONObject();
            extendJsonObject.put("status", status);
            extendJsonObject.put("entryId", successEntryPkIdList);
            extendJsonObject.put("selectRows", selectRows.length);
            source.getOption().setVariableValue("extendParam",
                    JSONObject.toJSONString(extendJsonObject, new SerializerFeature[]{SerializerFeature.WriteClassName}));
        } else {
            // With no row changed, the operation is cancelled.
            args.setCancel(true);
        }
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs args) {
        // The template must match the mode. Overseas mode needs entryentity in the source data,
        // and the other mode must not have it; a mismatch cancels the import with message index 0.
        Map<String, Object> sourceData = args.getSourceData();
        JSONObject org = (JSONObject) sourceData.get("org");
        if (SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId()) && !sourceData.containsKey("entryentity")) {
            args.setCancelMessages(0, 0, Collections.singletonList(ResManager.loadKDString("模板错误，请选择正确的模板“税务组织信息导入模板（启用海外税）”。", "TaxorgPlugin_31", "bamp-bastax-formplugin", new Object[0])));
            args.setCancel(true);
            return;
        }
        if(!SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId()) && sourceData.containsKey("entryentity")) {
            args.setCancelMessages(0, 0, Collections.singletonList(ResManager.loadKDString("请选择正确的模板：“税务组织信息导入模板”。", "TaxorgPlugin_9", "bamp-bastax-formplugin", new Object[0])));
            args.setCancel(true);
            return;
        }

        // Rows imported with entry data drive the header. isvirtual starts false and is
        // overwritten by a row with tax system "001".
        if(sourceData.containsKey(ENTRYENTITY)) {
            TextEdit unifiedsocialcode = this.getControl("unifiedsocialcode");
            unifiedsocialcode.setMustInput(false);
            Object id = sourceData.get("id");
            sourceData.put("isvirtual", Boolean.FALSE);
            JSONArray entityArray = (JSONArray)sourceData.get(ENTRYENTITY);
            if (!ObjectUtils.isEmpty(entityArray)) {

                // Looks up the existing record with this id that already has a row of tax system
                // number "001". Its row id in cnPkId tells later checks whether such a row is
                // stored already.
                QFilter idQ = new QFilter("id", "=", id);
                QFilter numberQ = new QFilter("entry_taxationsys.number", "=", "001");
                DynamicObject object = QueryServiceHelper.queryOne("bastax_taxorg", "entryentity,entryentity.id as pkid", new QFilter[]{idQ, numberQ});
                String cnPkId = "";
                if(!ObjectUtils.isEmpty(object)) {
                    cnPkId = object.getString("pkid");
                }
                List<String> taxationSysNumberList = new ArrayList<>();
                List<String> taxationSysExpdateList = new ArrayList<>();
                List<String> taxationSysNoExistList = new ArrayList<>();
                List<String> taxationSysDisableList = new ArrayList<>();
                List<String> taxTypeNumberList = new ArrayList<>();
                List<String> taxTypeExpdateList = new ArrayList<>();
                List<String> taxTypeDisableList = new ArrayList<>();
                List<String> taxTypeNoExistList = new ArrayList<>();
                Map<String, String> map = new HashMap<>();
                // First pass: collect the tax system and tax type numbers of all rows. A tax type
                // cell may hold several numbers joined by commas, and each is checked on its own.
                for(int i =0;i<entityArray.size();i++) {
                    JSONObject row = (JSONObject)entityArray.get(i);
                    JSONObject taxationSysObject = row.getJSONObject("entry_taxationsys");
                    JSONObject taxTypeObject = row.getJSONObject("entry_applytaxtype");
                    if(null != taxationSysObject) {
                        taxationSysNumberList.add(taxationSysObject.getString("number"));
                    }
                    if(null != taxTypeObject) {
                        String numbers = taxTypeObject.getString("number");
                        //存在多种的情况
                        String[] num = numbers.split(",");
                        Arrays.stream(num).forEach(value -> taxTypeNumberList.add(value));
                    }
                }
                //税收制度
                if(!ObjectUtils.isEmpty(taxationSysNumberList)) {
                    QFilter taxNumberQ = new QFilter("number", "in", taxationSysNumberList);
                    DynamicObjectCollection collection = QueryServiceHelper.query("bd_taxationsys",
                            "number,expdate,activedate,enable", new QFilter[]{taxNumberQ});
                    for(DynamicObject row : collection) {
                        if(!StringUtil.equalsIgnoreCase(row.getString("enable"), "1")) {
                            taxationSysDisableList.add(row.getString("number"));
                            continue;
                        }

                        // 判断是否生效
                        if(!DateUtils.isEffectiveDate(new Date(), row.getDate("activedate"), row.getDate("expdate"))) {
                            taxationSysExpdateList.add(row.getString("number"));
                        }
                    }
                    // 判断是否存在
                    List<String> existNumbers = collection.stream()
                            .map(o -> o.getString("number"))
                            .collect(Collectors.toList());
                    taxationSysNoExistList = taxationSysNumberList.stream()
                            .filter(number -> !existNumbers.contains(number))
                            .collect(Collectors.toList());
                }

                //税种
                if(!ObjectUtils.isEmpty(taxTypeNumberList)) {
                    QFilter taxNumberQ = new QFilter("number", "in", taxTypeNumberList);
                    DynamicObjectCollection collection = QueryServiceHelper.query("bd_taxcategory",
                            "number,taxationsysid.number,activedate,expdate,enable", new QFilter[]{taxNumberQ});
                    for(DynamicObject row : collection) {
                        if (!StringUtil.equalsIgnoreCase(row.getString("enable"), "1")) {
                            taxTypeDisableList.add(row.getString("number"));
                            continue;
                        }

                        // 判断是否生效
                        if(!DateUtils.isEffectiveDate(new Date(), row.getDate("activedate"), row.getDate("expdate"))) {
                            taxTypeExpdateList.add(row.getString("number"));
                            continue;
                        }

                        map.put(row.getString("number"), row.getString("taxationsysid.number"));
                    }
                    List<String> existNumbers = collection.stream()
                            .map(o -> o.getString("number"))
                            .collect(Collectors.toList());
                    taxTypeNoExistList = taxTypeNumberList.stream()
                            .filter(number -> !existNumbers.contains(number))
                            .collect(Collectors.toList());

                }

                // chnTotal counts "001" rows across the import. A new row without an id counts
                // twice when the database already has a "001" row. Example: stored row present
                // plus one new "001" row gives 2 and an error; two "001" rows in one import give 2
                // on the second row.
                int chnTotal = 0;
                for(int i =0;i<entityArray.size();i++) {
                    List<String> errorMsg = new ArrayList<>();
                    JSONObject row = (JSONObject)entityArray.get(i);
                    JSONObject taxationSysObject = row.getJSONObject("entry_taxationsys");
                    JSONObject taxTypeObject = row.getJSONObject("entry_applytaxtype");
                    // Taxpayer rows need both a name and a code; both errors can be reported for
                    // one row.
                    if(row.getBooleanValue(ENTRY_ISTAXPAYER)) {
                        if(StringUtil.isEmpty(row.getString(ENTRY_TAXPAYER))) {
                            errorMsg.add(ResManager.loadKDString("纳税人名称不能为空。", "TaxorgPlugin_16", "bamp-bastax-formplugin", new Object[0]));
                        }
                        if(StringUtil.isEmpty(row.getString(ENTRY_UNIFIEDSOCIALCODE))) {
                            errorMsg.add(ResManager.loadKDString("税号不能为空。", "TaxorgPlugin_17", "bamp-bastax-formplugin", new Object[0]));
                        }
                    }
                    String taxationSys = null;
                    if(null != taxationSysObject) {
                        taxationSys = taxationSysObject.getString("number");
                        if(StringUtil.equalsIgnoreCase(taxationSys, "001")) {
                            chnTotal++;
                            if(StringUtil.isNotEmpty(cnPkId) && StringUtil.isEmpty(row.getString("id"))) {
                                chnTotal++;
                            }
                            // A "001" row feeds the header. isvirtual is the opposite of its
                            // taxpayer flag, and the name, flag and code are copied. The header
                            // taxpayer fields are made optional since the rows now carry them.
                            sourceData.put("isvirtual", row.getBooleanValue(ENTRY_ISTAXPAYER) ? Boolean.FALSE : Boolean.TRUE);
                            sourceData.put("istaxpayer", row.get("entry_istaxpayer"));
                            sourceData.put("taxpayer", row.get("entry_taxpayer"));
                            sourceData.put("unifiedsocialcode", row.get(ENTRY_UNIFIEDSOCIALCODE));
                            TextEdit taxpayer = this.getControl("taxpayer");
                            // 最后在校验下表头是否纳税人相关的字段非必录
                            taxpayer.setMustInput(false);
                            unifiedsocialcode.setMustInput(false);
                            if(chnTotal > 1) {
                                errorMsg.add(ResManager.loadKDString("只能存在一条中国大陆税制的税号，请重新修改。", "TaxorgPlugin_10", "bamp-bastax-formplugin", new Object[0]));
                            }
                        }
                        //税收制度
                        if(taxationSysExpdateList.contains(taxationSysObject.getString("number"))) {
                            errorMsg.add(String.format(ResManager.loadKDString("税收制度“%1$s”已失效。",
                                    "TaxorgPlugin_18", "bamp-bastax-formplugin", new Object[0]), taxationSysObject.getString("number")));
                        }
                        if(taxationSysDisableList.contains(taxationSysObject.getString("number"))) {
                            errorMsg.add(String.format(ResManager.loadKDString("税收制度“%1$s”未启用。",
                                    "TaxorgPlugin_24", "bamp-bastax-formplugin", new Object[0]), taxationSysObject.getString("number")));
                        }
                        if(taxationSysNoExistList.contains(taxationSysObject.getString("number"))) {
                            errorMsg.add(String.format(ResManager.loadKDString("税收制度“%1$s”不存在。",
                                    "TaxorgPlugin_25", "bamp-bastax-formplugin", new Object[0]), taxationSysObject.getString("number")));
                        }
                    }

                    if(null != taxTypeObject) {
                        String numbers = taxTypeObject.getString("number");
                        String[] num = numbers.split(",");
                        // Each tax type value gets only the first matching error, in the order
                        // expired, disabled, missing, mismatch. Example: value "T1" mapped to
                        // system "002" on a row whose system is "001" reports that the system
                        // lacks that tax type.
                        for(String value : num) {
                            //税种
                            if (taxTypeExpdateList.contains(value)) {
                                errorMsg.add(String.format(ResManager.loadKDString("税种“%1$s”已失效。",
                                        "TaxorgPlugin_19", "bamp-bastax-formplugin", new Object[0]), taxTypeObject.getString("number")));
                            } else if (taxTypeDisableList.contains(value)) {
                                errorMsg.add(String.format(ResManager.loadKDString("税种“%1$s”未启用。",
                                        "TaxorgPlugin_22", "bamp-bastax-formplugin", new Object[0]), taxTypeObject.getString("number")));
                            } else if (taxTypeNoExistList.contains(value)) {
                                errorMsg.add(String.format(ResManager.loadKDString("税种“%1$s”不存在，请检查。",
                                        "TaxorgPlugin_23", "bamp-bastax-formplugin", new Object[0]), taxTypeObject.getString("number")));
                            } else if (StringUtil.isNotEmpty(taxationSys) && !ObjectUtils.isEmpty(map) && !StringUtil.equalsIgnoreCase(map.get(value), taxationSys)) {
                                errorMsg.add(String.format(ResManager.loadKDString("税收制度“%1$s”不存在税种“%2$s”。",
                                        "TaxorgPlugin_20", "bamp-bastax-formplugin", new Object[0]), taxationSys, value));
                            }
                        }
                    }

                    // Errors are reported under the row index i, so each import row shows its own
                    // messages.
                    if (!ObjectUtils.isEmpty(errorMsg)) {
                        args.setCancelMessages(i, 0, errorMsg);
                        args.setCancel(true);
                    }
                }
            } else {
                // Entry data is present but holds no rows, so the import is rejected as lacking a
                // tax system.
                args.setCancelMessages(0, 0, Collections.singletonList(ResManager.loadKDString("税号的税收制度不能为空。", "TaxorgPlugin_21", "bamp-bastax-formplugin", new Object[0])));
                args.setCancel(true);
            }
        } else {
            // Without entry data the header flags are checked directly. A taxpayer that is also
            // virtual is rejected, and checking goes on so the later messages are added as well.
            Boolean istaxpayer = (Boolean) sourceData.get("istaxpayer");
            Boolean isvirtual = (Boolean) sourceData.get("isvirtual");
            if(istaxpayer != null && istaxpayer && isvirtual != null && isvirtual) {
                args.setCancelMessages(0,0,
                        Collections.singletonList(String.format(ResManager.loadKDString("%1$s：纳税主体不能是虚体税务组织。", "TaxorgPlugin_1",
                                "bamp-bastax-formplugin", new Object[0]),org.getString("number"))));
                args.setCancel(true);
            }

            String orgNum = org.getString("number");
            // The existing tax organization is found by org number. Org type and credit code
            // changes are judged against the stored record.
            DynamicObject[] load = BusinessDataServiceHelper.load("bastax_taxorg", "unifiedsocialcode,licensestatus,cmborgtype.fnumber", new QFilter[]{new QFilter("org.number", "=", orgNum)});
            JSONObject cmborgtype = (JSONObject) sourceData.get("cmborgtype");

            if (load != null && load.length > 0) {
                DynamicObject taxorg = load[0];
                // A supplied org type number that differs from the stored one is rejected. A
                // missing fnumber in the import is not checked.
                if(cmborgtype != null) {
                    String cmborgtypeNumber = taxorg.getString("cmborgtype.fnumber");
                    String cmborgtypeNum = cmborgtype.getString("fnumber");
                    if(cmborgtypeNum != null && ! cmborgtypeNum.equals(cmborgtypeNumber)) {
                        args.setCancelMessages(0,0,
                                Collections.singletonList(String.format(ResManager.loadKDString("%1$s：来源职能类型不可修改", "TaxorgPlugin_2",
                                        "bamp-bastax-formplugin", new Object[0]),org.getString("number"))));
                        args.setCancel(true);
                    }
                }

                // 已授权后，统一社会信用代码不能修改
                String licensestatus = taxorg.getString("licensestatus");
                String inDb = taxorg.getString("unifiedsocialcode");

                String unifiedsocialcode = (String) sourceData.get("unifiedsocialcode");
                if ((StringUtils.equals("B", licensestatus) || StringUtils.equals("C", licensestatus)) && !StringUtils.equals(inDb, unifiedsocialcode)) {
                    args.setCancelMessages(0,0,Collections.singletonList(ResManager.loadKDString("只有未授权的税务组织才可以修改统一社会信用代码",
                            "TaxorgPlugin_3", "bamp-bastax-formplugin", new Object[0])));
                    args.setCancel(true);
                }
            }

            // Pushes the imported header values into the CHN_TAXATIONSYS rows of the current
            // model, as save does outside overseas mode.
            DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
            for (int focusRow = 0; focusRow < collection.size(); ++focusRow) {
                DynamicObject row = collection.get(focusRow);
                if(OrgConstant.CHN_TAXATIONSYS.equals(row.getLong("entry_taxationsys.id"))) {
                    this.getModel().setValue(ENTRY_TAXPAYER, sourceData.get("taxpayer"), focusRow);
                    this.getModel().setValue(ENTRY_ISTAXPAYER, sourceData.get("istaxpayer"), focusRow);
                    this.getModel().setValue(ENTRY_UNIFIEDSOCIALCODE, sourceData.get("unifiedsocialcode"), focusRow);
                }
            }
        }
    }

    private boolean isEntityByOrg(DynamicObject orgObj) {
        // Returns false when the org or its pattern is missing; true only when the pattern type is
        // "1" or "2".
        if (null == orgObj) {
           return false;
        }
        DynamicObject pattern = orgObj.getDynamicObject("orgpattern");
        if(null != pattern) {
            String patternType = pattern.getString("patterntype");
            return patternType.equals("1") || patternType.equals("2");
        }
        return false;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Each branch narrows the F7 list for one entry column, by tax system or by date.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();

        if (StringUtil.equalsIgnoreCase(fieldKey, ENTRY_TAXATIONSYS)) {
            // 过滤税收制度
            DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
            // Collects the tax system ids already used by rows, skipping rows with no tax system.
            List<Long> existsIds = collection.stream()
                    .filter(o -> null != o.get(ENTRY_TAXATIONSYS))
                    .map(o -> o.getDynamicObject(ENTRY_TAXATIONSYS).getLong("id"))
                    .collect(Collectors.toList());

            // Only in overseas mode, and only once a CHN_TAXATIONSYS row exists, is the list
            // narrowed: CHN is excluded so it can be picked once, and only systems in effect today
            // are shown. Otherwise the list is unfiltered.
            if (SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId()) &&  existsIds.contains(OrgConstant.CHN_TAXATIONSYS)) {
                QFilter numberQ = new QFilter("id", "!=", OrgConstant.CHN_TAXATIONSYS);
                ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                Date currentDate = new Date();
                // In effect means activedate is on or before now, and expdate is empty or on or
                // after now. Example: activedate last month with no expdate is shown; an expdate
                // of yesterday is hidden.
                QFilter nullQ = QFilter.isNull("expdate").and("activedate", "<=", currentDate);
                QFilter dateQ = new QFilter("expdate", ">=", currentDate).and(new QFilter("activedate", "<=", currentDate));
                QFilter notNullQ = QFilter.isNotNull("expdate").and(dateQ);
                QFilter lastDateQ = nullQ.or(notNullQ);
                listShowParameter.getListFilterParameter().setFilter(numberQ.and(lastDateQ));
            }
        } else if (StringUtil.equalsIgnoreCase(fieldKey, ENTRY_APPLYTAXTYPE)) {
            EntryGrid entryentity = this.getControl(ENTRYENTITY);
            // Uses the focused row's tax system; with none chosen the selection is cancelled with
            // a tip.
            int focusRow = entryentity.getEntryState().getFocusRow();
            Object taxationSys = this.getModel().getValue(ENTRY_TAXATIONSYS,focusRow);
            if(null == taxationSys) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择税收制度。", "TaxorgPlugin_11", "bamp-bastax-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            Date currentDate = new Date();
            QFilter nullQ = QFilter.isNull("expdate").and("activedate", "<=", currentDate);
            QFilter dateQ = new QFilter("expdate", ">=", currentDate).and(new QFilter("activedate", "<=", currentDate));
            QFilter notNullQ = QFilter.isNotNull("expdate").and(dateQ);
            QFilter lastDateQ = nullQ.or(notNullQ);
            // Tax types are limited to the row's tax system and to those in effect today, by the
            // same date rule as above.
            beforeF7SelectEvent.getCustomQFilters().add(new QFilter("taxationsysid", "=", ((DynamicObject)taxationSys).getPkValue()));
            beforeF7SelectEvent.getCustomQFilters().add(lastDateQ);
        } else if (StringUtil.equalsIgnoreCase(fieldKey, ENTRY_TAXAREA)) {
            EntryGrid entryentity = this.getControl(ENTRYENTITY);
            int focusRow = entryentity.getEntryState().getFocusRow();
            Object taxationSys = this.getModel().getValue(ENTRY_TAXATIONSYS,focusRow);
            if(null == taxationSys) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择税收制度。", "TaxorgPlugin_11", "bamp-bastax-formplugin", new Object[0]));
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // 地区信息
            List<Long> areaGroupIds = null;
            // Tax areas come from the country of the row's tax system. The group ids of that
            // country's tax areas become the id filter.
            if ((taxationSys != null) && ((DynamicObject) taxationSys).getDynamicObject("countryid") != null) {
                Long countryId = ((DynamicObject) taxationSys).getDynamicObject("countryid").getLong("id");
                if ((countryId != null) && (countryId != 0)) {
                    DynamicObject[] colls = TaxcAreaBusiness.loadTaxcAreaByCountryId(countryId);
                    if (colls != null) {
                        areaGroupIds = Stream.of(colls).map(o -> o.getLong("group.id")).collect(Collectors.toList());
                    }
                }
            }

            // Without any group id, a missing country or a country id of 0 included, the filter id
            // = -1 is added instead. The list then shows only a record with id -1, if any, rather
            // than every area.
            if(!CollectionUtils.isEmpty(areaGroupIds)) {
                QFilter idQFilter = new QFilter("id", "in", areaGroupIds);
                beforeF7SelectEvent.getCustomQFilters().add(idQFilter);
            } else {
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "=", -1));
            }
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {

        // 选择税收制度的时候，如果表体选择的是中国大陆的时候，将组织的统一社会信用代码自动带入到表体。
        if((afterF7SelectEvent.getSource() instanceof BasedataEdit) &&
                StringUtil.equalsIgnoreCase(((BasedataEdit) afterF7SelectEvent.getSource()).getFieldKey(), ENTRY_TAXATIONSYS)){
            // After a tax system is picked, every CHN_TAXATIONSYS row with an empty code gets the
            // header org's credit code. bos_org is queried once per such row.
            DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
            for(int i = 0;i < collection.size();i++) {
                DynamicObject object = collection.get(i);
                // 当前选择的税收制度为中国大陆，并且统一社会信用代码为空，自动带出组织的统一社会信用代码。
                if(OrgConstant.CHN_TAXATIONSYS.equals(object.getLong("entry_taxationsys.id"))
                        && StringUtil.isEmpty(object.getString(ENTRY_UNIFIEDSOCIALCODE))) {
                    QFilter orgIdFilter = new QFilter("id", "=", this.getModel().getDataEntity().getLong("org.id"));
                    //获取统一社会信用代码
                    DynamicObject dynamicObject = QueryServiceHelper.queryOne(
                            "bos_org", "id,uniformsocialcreditcode", new QFilter[] { orgIdFilter });
                    if(null != dynamicObject) {
                        this.getModel().setValue(ENTRY_UNIFIEDSOCIALCODE, dynamicObject.getString("uniformsocialcreditcode"), i);
                    }
                }
            }
        }
    }

    /**
     * 按是否启用海外税切换显示的面板
     */
    private void visibleFlex() {
        // Overseas mode shows advconap and hides flexinfo and flexinfo1; otherwise the reverse.
        if(SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId())) {
            this.getView().setVisible(Boolean.FALSE, "flexinfo", "flexinfo1");
            this.getView().setVisible(Boolean.TRUE, "advconap");
        } else {
            this.getView().setVisible(Boolean.TRUE, "flexinfo", "flexinfo1");
            this.getView().setVisible(Boolean.FALSE, "advconap");
        }
    }

    /**
     * 纳税信息是否禁用
     */
    private void disableTaxationSys() {
        // Locks the tax system cell of each row marked "1". Other rows are not re-enabled here, so
        // a lock set earlier remains.
        DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
        IntStream.range(0, collection.size()).forEach(focusRow -> {
            DynamicObject focusRowObject = collection.get(focusRow);
            if(StringUtil.equalsIgnoreCase("1", focusRowObject.getString(ENTRY_TAXPAYERDETAIL))) {
                this.getView().setEnable(false, focusRow, ENTRY_TAXATIONSYS);
            }
        });
    }


    /**
     * 海外税数据校验
     */
    private boolean validateFail() {
        // In overseas mode each row is checked in order, and the first taxpayer row with an empty
        // name or code shows a 1-based row message and returns true at once. Otherwise the grid
        // and the tax system field are made optional, and the result is false.
        boolean isFail = false;
        if(SystemParamUtil.isOverseasTaxOrg(OrgUnitServiceHelper.getRootOrgId())) {
            DynamicObjectCollection collection = this.getModel().getEntryEntity(ENTRYENTITY);
            for (int num = 0; num<collection.size();num++){
                DynamicObject row = collection.get(num);
                boolean entryIstaxpayer = row.getBoolean(ENTRY_ISTAXPAYER);
                String entryTaxpayer = row.getString(ENTRY_TAXPAYER);
                if(entryIstaxpayer && StringUtil.isEmpty(entryTaxpayer)) {
                    String info = ResManager.loadKDString("第%1$s行的纳税人名称不能为空。", "TaxorgPlugin_12", "bamp-bastax-formplugin", new Object[]{num + 1});
                    this.getView().showErrorNotification(info);
                    return true;
                }

                String entryUnifiedsocialcode = row.getString(ENTRY_UNIFIEDSOCIALCODE);
                if(entryIstaxpayer && StringUtil.isEmpty(entryUnifiedsocialcode)) {
                    String info = ResManager.loadKDString("第%1$s行的税号不能为空。", "TaxorgPlugin_13", "bamp-bastax-formplugin", new Object[]{num + 1});
                    this.getView().showErrorNotification(info);
                    return true;
                }
            }
        } else {
            ((EntryGrid) this.getControl(ENTRYENTITY)).setMustInput("ENTRYENTITY", false);
            ((BasedataEdit) this.getControl(ENTRY_TAXATIONSYS)).setMustInput(false);
        }
        return isFail;
    }

}
