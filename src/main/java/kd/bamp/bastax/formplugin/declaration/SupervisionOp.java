/*
 * Blocks imports that would overwrite preset supervision-mode rows. Only when the importtype
 * option is override or overridenew, each imported row is matched by number against
 * bastax_supervision. A stored match with issystem "1" gets a fatal error.
 */
package kd.bamp.bastax.formplugin.declaration;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Title: 海关监管方式设置
 * @Description: 监管方式中导入
 *
 */
public class SupervisionOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                Map<String,String> vas = getOption().getVariables();
                // Any other importtype value, or no importtype option at all, skips the check
                // entirely.
                if(vas.containsKey("importtype") && ("override".equals(vas.get("importtype")) || "overridenew".equals(vas.get("importtype")))){
                    for (ExtendedDataEntity dataEntity : dataEntities) {
                        DynamicObject currentObj = dataEntity.getDataEntity();
                        String number = currentObj.getString("number");
                        QFilter qFilter = new QFilter("number","=",number);
                        // The match is by number alone, so the stored row found need not share the
                        // imported row's id.
                        DynamicObject resultObj = QueryServiceHelper.queryOne("bastax_supervision", "id,issystem", new QFilter[]{qFilter});
                        if(resultObj != null && "1".equals(resultObj.getString("issystem"))){
                            addFatalErrorMessage(dataEntity, ResManager.loadKDString("预设的数据不能修改。", "SupervisionOp_0",
                                    "bamp-bastax-formplugin"));
                            // Returning ends validation at the first preset match, so later rows
                            // in the batch get no message even if they are preset too.
                            return;
                        }
                    }
                }
            }
        });
    }
}
