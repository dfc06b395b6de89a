/*
 * Registers a validator that checks each document's entryentity1 rows before the operation
 * proceeds. For each row it reads the value type and the ids of the result and value source
 * references. Rows of the two hard-coded result kinds with value type "0" must point to the
 * matching base-data source. It also counts minimum-tax rows across the entry. A document's
 * messages are gathered and attached as one fatal error, which blocks that document.
 */
package kd.bamp.bastax.formplugin.taxcode;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

public class TaxcodeOp extends AbstractOperationServicePlugIn {
    
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    // This is a set, so several rows breaking the same rule yield only one
                    // message. The joined order follows the set, not the row order.
                    Set<String> errors = new HashSet<>(8);
                    // 单据数据
                    DynamicObject currentObj = dataEntity.getDataEntity();
                    DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) currentObj.get("entryentity1");
                    if (!ObjectUtils.isEmpty(dynamicObjectCollection) && dynamicObjectCollection.size() > 0) {
                        int count = 0;
                        for (int i = 0; i < dynamicObjectCollection.size(); i++) {
                            DynamicObject dynamicObject = dynamicObjectCollection.get(i);
                            // Defaults to empty when the reference is unset, so the id comparisons
                            // below simply don't match.
                            String result = "";//结果
                            DynamicObject resultDy = dynamicObject.getDynamicObject("result");
                            if(resultDy != null){
                                result = resultDy.getString("id");
                            }
                            String valuetype = dynamicObject.getString("valuetype");//值类型
                            DynamicObject valuesourceDy = dynamicObject.getDynamicObject("valuesource");
                            String valuesource = "";//值来源
                            if(valuesourceDy != null){
                                valuesource = valuesourceDy.getString("id");
                            }
                            // Per the inline comment, this id marks the tax-rate result. The value
                            // source is checked only when the value type is "0".
                            if("1652818108961927168".equals(result)){
                                //结果为税率
                                if("0".equals(valuetype)){
                                    if(!"bd_taxrate".equals(valuesource)){
                                        errors.add(ResManager.loadKDString("结果为税率，值来源须选择“税率”基础资料。", "TaxcodeOp_1",
                                                "bamp-bastax-formplugin"));
                                    }
                                }
                            }
                            else if("1652818532024594432".equals(result)){
                                //结果为最低税额
                                if("0".equals(valuetype)){
                                    if(!"bd_minimumtax".equals(valuesource)){
                                        errors.add(ResManager.loadKDString("结果为最低税额，值来源须选择“最低税额”基础资料。", "TaxcodeOp_2",
                                                "bamp-bastax-formplugin"));
                                    }
                                }
                                // Counted whatever the value type is. Two minimum-tax rows give a
                                // count of 2 and fail here even if both sources are right.
                                count++;
                            }
                        }
                        if(count > 1){
                            errors.add(ResManager.loadKDString("存在多条最低税额，请修改。", "TaxcodeOp_3",
                                    "bamp-bastax-formplugin"));
                        }
                    }
                    if (!ObjectUtils.isEmpty(errors)) {
                        // The document's messages are joined with commas into a single fatal
                        // error.
                        this.addFatalErrorMessage(dataEntity, StringUtils.join(errors.toArray(), ","));
                        continue;
                    }
                }
            }

        });
    }

}
