/*
 * Adds an operation validator that rejects each entity whose startdate is empty or whose enddate
 * is not later than startdate. An empty enddate is accepted.
 */
package kd.bamp.bastax.formplugin.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @ClassName DateValidationPlugin
 * @Desc 校验生效日期和失效日期
 */
public class DateValidationPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            @Override
            public void validate() {
                for (ExtendedDataEntity dataEntity : this.dataEntities) {
                    DynamicObject currentObj = dataEntity.getDataEntity();
                    Date start = currentObj.getDate("startdate");
                    Date end = currentObj.getDate("enddate");
                    if (null == start) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("生效日期不能为空。", "DateValidationPlugin_0", "bamp-bastax-formplugin", new Object[0]));
                        // Skipping the date comparison gives each entity at most one error
                        // message.
                        continue;
                    }
                    // Equal dates also fail because compareTo returns 0: start and end both
                    // 2024-01-01 gives "失效日期必须大于生效日期".
                    if (null != end && start.compareTo(end) >= 0) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("失效日期必须大于生效日期。", "DateValidationPlugin_1", "bamp-bastax-formplugin", new Object[0]));
                        continue;
                    }
                }
            }
        });
    }

}
