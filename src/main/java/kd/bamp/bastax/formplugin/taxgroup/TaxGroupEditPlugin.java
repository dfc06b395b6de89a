/*
 * Edits a tax group whose entry rows each reference a tax code, and keeps those codes tied to the
 * group's country. A new group takes its country from the creating organization. The tax code
 * picker offers only codes of that country that are not already in the entries. Changing the
 * country while rows hold data asks for confirmation: confirming clears the entries, and
 * cancelling puts the old country back. The page cache carries the old id and a flag between the
 * change event, the prompt and its callback. Saving is refused when more than one entry has the jx
 * property, or more than one has the xx property.
 */
package kd.bamp.bastax.formplugin.taxgroup;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class TaxGroupEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {


    private static final String TAX_CODE = "taxcode";

    private static final String COUNTRY = "country";
    /**
     * Page cache flag. When it is "true", the next country change is the plugin restoring the old
     * value, so no prompt is shown for it.
     */
    private static final String COUNTRY_CHANGE = "is_change";
    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * Values compared case-insensitively with each row's taxcode.taxcodeproperty when entries are
     * counted on save.
     */
    private static final String TAXCODEPROPERTY_JX = "jx";
    private static final String TAXCODEPROPERTY_XX = "xx";

    @Override
    public void afterCreateNewData(EventObject e) {
        DynamicObject org = (DynamicObject) this.getModel().getValue("createorg");
        if (org != null) {
            // The country is read through the create organization's country reference. With no
            // organization the field stays as loaded.
            this.getModel().setValue("country", org.getLong("country.id"));
        }
    }

    @Override
    public void initialize() {
        BasedataEdit taxcodefield = getControl("taxcode");
        // Registering here sends the opening of the tax code picker through beforeF7Select below.
        taxcodefield.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        if (evt.getProperty().getName().equals(TAX_CODE)) {
            //初始化过滤条件
            ListShowParameter formShowParameter = (ListShowParameter) evt.getFormShowParameter();
            ListFilterParameter listFilterParameter = formShowParameter.getListFilterParameter();
            DynamicObjectCollection taxcodes = this.getModel().getEntryEntity(ENTRY_ENTITY);
            // Ids of tax codes already chosen on the entry rows, so the picker cannot offer the
            // same code twice.
            List<Long> ids = taxcodes.stream().map(o -> o.getLong("taxcode.id")).collect(Collectors.toList());
            QFilter qFilterNoIds = new QFilter("id", QCP.not_in, ids.toArray());
            // setFilter replaces any preset filter. The country filter is then appended to the
            // same parameter's filter list.
            listFilterParameter.setFilter(qFilterNoIds);
            //制单人所属组织的国家
            DynamicObject country = (DynamicObject) this.getModel().getValue(COUNTRY);
            if (country != null) {
                QFilter countryFilter = new QFilter("country.id", QCP.equals, country.getLong("id"));
                listFilterParameter.getQFilters().add(countryFilter);
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("请先选择国家或地区。", "TaxGroupEditPlugin_0", "bamp-bastax-formplugin", new Object[0]));
                // Without a country the picker does not open at all.
                evt.setCancel(true);
            }

        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        if (COUNTRY.equals(e.getProperty().getName())) {
            // The previous country is passed on so that a cancelled confirmation can restore it.
            DynamicObject oldValue = (DynamicObject) e.getChangeSet()[0].getOldValue();
            if (oldValue != null) {
                showConfirmTips(oldValue.getString("id"));
            } else {
                // An empty id stands for no previous country. On cancel, the callback then sets
                // the country back to null.
                showConfirmTips("");
            }
        }
    }

    /**
     * 提示是否需要删除对应信息
     */
    private void showConfirmTips(String oldValue) {

        // Prompt only when the entries hold data and this change is not the restore that follows a
        // cancelled prompt. Otherwise the flag is reset to "false", so the next user change is
        // prompted again.
        if (hasEntryRows() && !"true".equals(this.getPageCache().get(COUNTRY_CHANGE))) {
            this.getPageCache().put("OLD_COUNTRY", oldValue);
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("SET_COUNTRY", this);
            Map<Integer, String> btnNameMaps = new HashMap(2);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "TaxGroupEditPlugin_2", "bamp-bastax-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确认", "TaxGroupEditPlugin_3", "bamp-bastax-formplugin", new Object[0]));

            MessageBoxOptions options = MessageBoxOptions.OKCancel;

            String msg = ResManager.loadKDString("修改国家或地区将清空税码，确认要修改吗？", "TaxGroupEditPlugin_4", "bamp-bastax-formplugin", new Object[0]);

            // The answer arrives later in confirmCallBack under the SET_COUNTRY callback id.
            this.getView().showConfirm(msg, "", options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        } else {
            this.getPageCache().put(COUNTRY_CHANGE, "false");
        }
    }

    /**
     * 只有更换了国家 才删除分录信息
     */
    private boolean hasEntryRows() {
        int size = this.getModel().getEntryRowCount(ENTRY_ENTITY);
        // && binds before ||. The result is true for two or more rows, or for exactly one row
        // whose tax code is set. For example, one blank row gives false, so a fresh group can
        // change country without a prompt.
        if (size == 1 && this.getModel().getValue(TAX_CODE, 0) != null || size > 1) {
            return true;
        }
        return false;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if ("SET_COUNTRY".equals(messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
                this.getPageCache().put(COUNTRY_CHANGE, "false");
                // All rows are removed and one blank row is added back, which leaves the entry in
                // the same shape as a new group.
                this.getModel().deleteEntryData(ENTRY_ENTITY);
                this.getModel().createNewEntryRow(ENTRY_ENTITY);
            } else {
                String oldCountry = getPageCache().get("OLD_COUNTRY");
                Long oldCountryId = StringUtils.isEmpty(oldCountry) ? null : Long.valueOf(oldCountry);
                // The flag is set before setValue because restoring the country fires
                // propertyChanged again. The flag makes showConfirmTips skip the prompt for that
                // event and clear itself.
                this.getPageCache().put(COUNTRY_CHANGE, "true");
                this.getModel().setValue("country", oldCountryId);
            }
        }
    }

    /**
     * 保存操作进行校验
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (args.getSource() instanceof Save) {
            //校验税码 进项属性、销项属性各只能包含 1条
            AtomicInteger jx = new AtomicInteger(0);
            AtomicInteger xx = new AtomicInteger(0);
            DynamicObjectCollection taxcodes = this.getModel().getEntryEntity(ENTRY_ENTITY);
            // Rows whose tax code property matches neither value, including rows with no tax code,
            // are not counted.
            taxcodes.stream().forEach(row -> {
                String taxcodeproperty = row.getString("taxcode.taxcodeproperty");
                if (StringUtils.equalsIgnoreCase(TAXCODEPROPERTY_JX, taxcodeproperty)) {
                    jx.getAndIncrement();
                } else if (StringUtils.equalsIgnoreCase(TAXCODEPROPERTY_XX, taxcodeproperty)) {
                    xx.getAndIncrement();
                }
            });
            // The jx count is checked first, so when both counts exceed one only the jx message
            // appears. Either cancellation stops the save.
            if (jx.intValue() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("一个税组不允许存在多条进项属性税码，请修改", "TaxGroupEditPlugin_5", "bamp-bastax-formplugin", new Object[0]));
                args.setCancel(true);
            } else if (xx.intValue() > 1) {
                this.getView().showErrorNotification(ResManager.loadKDString("一个税组不允许存在多条销项属性税码，请修改", "TaxGroupEditPlugin_6", "bamp-bastax-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }
}
