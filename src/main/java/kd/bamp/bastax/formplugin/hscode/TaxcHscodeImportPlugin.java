/*
 * Customizes the batch import of code records. Only number and enddate can be override fields, and
 * they are also the default match keys. Before saving, each row for which the uniqueness check
 * returns true is dropped. Every other row gets a default issystem and a trimmed taxrate.
 */
package kd.bamp.bastax.formplugin.hscode;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bamp.bastax.business.hscode.TaxcHscodeBusiness;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;

public class TaxcHscodeImportPlugin extends BatchImportPlugin {

    @Override
    public List<ComboItem> getOverrideFieldsConfig() {
        // Keeps only the items whose value is "number" or "enddate", ignoring case. The parent's
        // other items are removed.
        return super.getOverrideFieldsConfig().stream().filter(comboItem -> {
                                                            if(!"number".equalsIgnoreCase(comboItem.getValue())&&!"enddate".equalsIgnoreCase(comboItem.getValue())){
                                                                return false;
                                                            }
                                                            return true;
                                                        }
        ).collect(Collectors.toList());

    }

    /**
     * Comma-separated match keys, the same two fields that the override filter keeps.
     */
    public String getDefaultKeyFields() { return "number,enddate";}

    @Override
    protected void beforeSave(List<ImportBillData> datas, ImportLogger logger) {
        super.beforeSave(datas, logger);
        // Uses an explicit iterator so rows can be removed from datas while looping.
        Iterator<ImportBillData> billList = datas.iterator();
        while(billList.hasNext()){
            ImportBillData data = billList.next();
            String number = data.getData().getString("number");
            String taxrate = data.getData().getString("taxrate");
            Date startDate = data.getData().getDate("startdate");
            Date endDate = data.getData().getDate("enddate");
            // A row for which the check returns true is removed from datas and so is not saved.
            // Nothing is written to the import logger for it.
            if(TaxcHscodeBusiness.checkGroupFieldUnique(number,startDate,endDate)){
                billList.remove();
            }else{
                // putIfAbsent keeps any issystem value that came with the imported row.
                data.getData().putIfAbsent("issystem","1");
                if(taxrate!=null && taxrate.contains(",")){
                    // Keeps only the second comma-separated part. Example: "a,b" becomes "b", and
                    // "a,b,c" also becomes "b".
                    data.getData().put("taxrate",taxrate.split(",")[1]);
                }
            }
        }
    }

}
