package kd.bamp.bastax.example;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Plays the host's part: stores a country and two of its origin-country records with overlapping
 * periods, the first enabled, then runs "enable" on the second through the operation service, which
 * runs DrcCountryEnableOp as the form metadata names it, and prints the message that came back.
 */
public class DrcCountryEnableExample {

    public static void main(String[] args) {
        DynamicObject country = store("bd_country", "number", "CN", "name", "中国");
        store("bastax_drccountry", "number", "DRC-1", "country", country, "startdate", "2024-01-01", "enddate", "2024-12-31", "enable", "1");
        DynamicObject second = store("bastax_drccountry", "number", "DRC-2", "country", country, "startdate", "2024-07-01", "enable", "0");
        DynamicObject[] selected = {BusinessDataServiceHelper.loadSingle(second.getPkValue(), "bastax_drccountry")};
        OperationResult result = OperationServiceHelper.executeOperate("enable", "bastax_drccountry", selected, OperateOption.create());
        System.out.println(result.getMessage());
    }

    private static DynamicObject store(String entity, Object... keyValues) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < keyValues.length; i += 2) {
            o.set((String) keyValues[i], keyValues[i + 1]);
        }
        return SaveServiceHelper.save(new DynamicObject[]{o})[0];
    }
}
