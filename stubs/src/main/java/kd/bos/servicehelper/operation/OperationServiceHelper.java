/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.Operations;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String key, String entity, DynamicObject[] records, OperateOption option) {
        return Operations.run(key, entity, records, option);
    }
}
