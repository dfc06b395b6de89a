/*
 * Validates tax project records when an operation runs: each record's accounting org ("org") must
 * have its tax org ("taxorg") among the orgs returned by OrgUnitServiceHelper.getAllToOrg. Only
 * records that pass this check have their rate rows checked. Land appreciation tax rows must not
 * end before they start, and rows of the same business type must not overlap in time. Income tax
 * rows must also not end before they start, and no two of them may overlap at all. A failed
 * delegation check marks only that record, while any rate-row failure throws and stops the whole
 * validation.
 */
package kd.bamp.bastax.formplugin.taxproject;

import java.util.Date;
import java.util.List;

import kd.bamp.bastax.common.util.DateUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class TaxprojectOp extends AbstractOperationServicePlugIn {

    // intl
    private static final String RESOURCE_PROJECT = "bamp-bastax-formplugin";

    // 字段
    public static final String YXQQ = "yxqq";
    /**
     * Along with YXQQ above, these are the row field keys: the first three are read from
     * "tdzzsentryentity" rows and the last two from "sdsentryentity" rows.
     */
    public static final String YXQZ = "yxqz";
    public static final String SWYT = "swyt";
    public static final String SDSYXQQ = "sdsyxqq";
    public static final String SDSYXQZ = "sdsyxqz";

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject currentObj = dataEntity.getDataEntity();
                    DynamicObject org = currentObj.getDynamicObject("org");
                    DynamicObject taxOrg = currentObj.getDynamicObject("taxorg");
                    // Delegation is judged only by whether the tax org's id appears in this list
                    // for the record's org.
                    List<Long> taxOrgIds = OrgUnitServiceHelper.getAllToOrg("10", "40", org.getLong("id"));
                    //核算组织是否与涉税组织存在委托关系
                    if (!taxOrgIds.contains(taxOrg.getLong("id"))) {
                        // addErrorMessage marks just this record, and the loop goes on to the next
                        // record without checking its rows.
                        addErrorMessage(dataEntity, ResManager.loadKDString("当前核算组织与税务组织间不存在委托关系，请前往“基础服务>业务单元间协作>核算组织委托税务管理”中修改核算组织与税务组织间的委托关系。", "TaxprojectOp_0", RESOURCE_PROJECT));
                    } else {
                        //校验土地增值税税率有效期
                        DynamicObjectCollection tdzzsCol = currentObj.getDynamicObjectCollection("tdzzsentryentity");
                        for (int i = 0; i < tdzzsCol.size(); i++) {
                            DynamicObject tdzzsObj = tdzzsCol.get(i);
                            // 有效期起始
                            Date yxqq = tdzzsObj.getDate(YXQQ);
                            // 有效期止
                            Date yxqz = tdzzsObj.getDate(YXQZ);
                            // A row with no end date is open-ended, so the start-versus-end check
                            // is skipped for it.
                            if (yxqz != null) {
                                if (yxqq.getTime() > yxqz.getTime()) {
                                    // Throwing here aborts validation of every remaining row and
                                    // record; the message shows a 1-based row number, so i = 2 is
                                    // reported as row 3.
                                    throw new KDBizException(String.format(ResManager.loadKDString("土地增值税第%1$s行预征率的“有效期止/降免预征有效期止”不能小于“有效期起/降免预征有效期起”。", "TaxprojectOp_3", RESOURCE_PROJECT), i + 1));
                                }
                            }
                            // 涉税业态
                            String swyt = tdzzsObj.getString(SWYT);
                            // Starting j at i + 1 visits each unordered pair once; with three rows
                            // the pairs are (0,1), (0,2) and (1,2).
                            for (int j = i + 1; j < tdzzsCol.size(); j++) {
                                DynamicObject tdzzsObjj = tdzzsCol.get(j);
                                // 有效期起始
                                Date yxqqj = tdzzsObjj.getDate(YXQQ);
                                // 有效期止
                                Date yxqzj = tdzzsObjj.getDate(YXQZ);
                                // 涉税业态
                                String swytj = tdzzsObjj.getString(SWYT);
                                // Rows with different business types may overlap freely; only rows
                                // of the same type are compared.
                                if (swyt.equals(swytj)) {
                                    // The pair is rejected when DateUtils.checkTimeRepeat returns
                                    // false for the two start/end ranges.
                                    if (!DateUtils.checkTimeRepeat(yxqq, yxqz, yxqqj, yxqzj)) {
                                        //存在相同涉税业态下的土地增值税预征计征方式，有效期起止不能存在重叠。
                                        throw new KDBizException(ResManager.loadKDString("土地增值税参数中，相同税务业态分录的有效期起止不能存在重叠。", "TaxprojectOp_1", RESOURCE_PROJECT));
                                    }
                                }
                            }
                        }
                        //校验企业所得税
                        DynamicObjectCollection sdsCol = currentObj.getDynamicObjectCollection("sdsentryentity");
                        // Same start-versus-end rule as above, applied to the income tax rows.
                        for (int i = 0; i < sdsCol.size(); i++) {
                            DynamicObject sdsObj = sdsCol.get(i);
                            // 有效期起始
                            Date yxqq = sdsObj.getDate(SDSYXQQ);
                            // 有效期止
                            Date yxqz = sdsObj.getDate(SDSYXQZ);
                            if (yxqz != null) {
                                if (yxqq.getTime() > yxqz.getTime()) {
                                    throw new KDBizException(String.format(ResManager.loadKDString("企业所得税第%1$s行预计毛利率的“有效期止”不能小于“有效期起”。", "TaxprojectOp_4", RESOURCE_PROJECT), i + 1));
                                }
                            }
                            // Unlike the land appreciation tax rows, every pair of income tax rows
                            // is compared, whatever their other fields.
                            for (int j = i + 1; j < sdsCol.size(); j++) {
                                DynamicObject sdsObjj = sdsCol.get(j);
                                // 有效期起始
                                Date sdsyxqq = sdsObjj.getDate(SDSYXQQ);
                                // 有效期止
                                Date sdsyxqz = sdsObjj.getDate(SDSYXQZ);
                                if (!DateUtils.checkTimeRepeat(yxqq, yxqz, sdsyxqq, sdsyxqz)) {
                                    //企业所得税预计毛利率，有效期起止不能存在重叠。
                                    throw new KDBizException(ResManager.loadKDString("企业所得税参数中，分录的有效期起止不能存在重叠。", "TaxprojectOp_2", RESOURCE_PROJECT));
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Field keys added here are loaded with the records passed to the validator.
        List<String> keys = e.getFieldKeys();
        addKeys(keys);
    }

    private void addKeys(List<String> keys) {
        // These end-date keys are requested explicitly so the validator can read them; when a
        // value is null, the range check treats the row as open-ended.
        keys.add("tdzzsentryentity.yxqz");
        keys.add("sdsentryentity.sdsyxqz");
    }
}
