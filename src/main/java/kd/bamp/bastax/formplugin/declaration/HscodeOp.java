/*
 * Validates customs code rows in a batch. It loads the stored copies of all batch rows in one
 * query and gives a fatal error to any row whose stored copy has issystem set to "1". For the
 * other rows, when the edited row is enabled, it calls TaxcHscodeBusiness.checkGroupFieldUnique
 * and reports a clash with another enabled code in the same validity range.
 */
package kd.bamp.bastax.formplugin.declaration;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bamp.bastax.business.hscode.TaxcHscodeBusiness;
import kd.bamp.bastax.common.constant.HscodeConstant;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @Description:海关编码保存操作插件
 */
public class HscodeOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                List<Long> ids = Arrays.stream(dataEntities).map(o -> o.getDataEntity().getLong(HscodeConstant.ID)).collect(Collectors.toList());
                DynamicObject[] objs = TaxcHscodeBusiness.queryTaxcHscodeByIds(ids);
                // One id-to-row map replaces a query per row. Collectors.toMap throws
                // IllegalStateException if two stored rows share an id.
                Map<Long, DynamicObject> collect = Arrays.stream(objs).collect(Collectors.toMap(d -> d.getLong(HscodeConstant.ID), v -> v));
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    // A row with no stored copy gets null here, so it skips the preset test and
                    // goes to the uniqueness branch.
                    DynamicObject dynamicObject = collect.get(dataEntity.getDataEntity().getLong(HscodeConstant.ID));
                    // The preset flag is read from the stored row, not the edited one, so changing
                    // issystem on the form does not get past this test.
                    if (dynamicObject != null && "1".equals(dynamicObject.getString("issystem"))) {
                        addFatalErrorMessage(dataEntity, ResManager.loadKDString("预设的数据不能修改。", "HscodeOp_3",
                                "bamp-bastax-formplugin"));
                    } else {
                        //判断除了当前编码外，是否存在有效状态的海关编码
                        DynamicObject currentObj = dataEntity.getDataEntity();
                        //判断是否启用
                        if ("1".equalsIgnoreCase(currentObj.getString("enable"))
                                && TaxcHscodeBusiness.checkGroupFieldUnique(currentObj)) {
                            // A true result from checkGroupFieldUnique is what raises this error.
                            // Rows whose enable value is not "1" never reach the call.
                            addErrorMessage(dataEntity, ResManager.loadKDString("在相同有效期范围内，已存在可用状态的海关编码。", "HscodeOp_2",
                                "bamp-bastax-formplugin"));
                        }
                    }
                }
            }
        });
    }

}
