/*
 * Before an override import is saved, drops every row whose number matches a system-preset
 * business type code and logs a failure for it. The numbers of bastax_biztypecode records with
 * issystem = "1" are loaded once per batch. The batch list is then walked with an iterator. Rows
 * with a matching number are logged against their start index and removed from billdatas before
 * saving.
 */
package kd.bamp.bastax.formplugin.biztypecode;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BizTypeCodeImportOp extends BatchImportPlugin {
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
        Iterator<ImportBillData> billList = billdatas.iterator();
        Map<String, Object> option = this.ctx.getOption();
        // Only "override" and "overridenew" (any letter case) run the check; other import types
        // save every row unchanged.
        String importType = option.get("importtype").toString();
        if ("override".equalsIgnoreCase(importType) || "overridenew".equalsIgnoreCase(importType)) {
            QFilter qFilter = new QFilter("issystem", "=", "1");
            DynamicObject[] cols = BusinessDataServiceHelper.load("bastax_biztypecode", "number,name", qFilter.toArray());
            List<String> numberList = Arrays.stream(cols).map(o -> o.getString("number")).collect(Collectors.toList());
            while (billList.hasNext()) {
                ImportBillData data = billList.next();
                Integer index = data.getStartIndex();
                // Rows with no number are kept.
                if (data.getData().get("number") != null) {
                    String number = data.getData().getString("number");
                    if (numberList.contains(number)) {
                        logger.log(index, String.format(ResManager.loadKDString("%s: 系统预设数据不可修改。", "BizTypeCodeImportOp_0", "bamp-bastax-formplugin", new Object[0]), number)).fail();
                        // Removing through the iterator lets billdatas shrink during the loop
                        // without a ConcurrentModificationException, so the rejected row is not
                        // saved.
                        billList.remove();
                    }
                }
            }
        }
    }
}
