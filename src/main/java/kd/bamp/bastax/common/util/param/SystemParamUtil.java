package kd.bamp.bastax.common.util.param;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 系统参数工具类
 */
public class SystemParamUtil {
    /**
     * 应用标识
     */
    private static final String APP_ID = "bastax";
    /**
     * 是否启用海外税
     */
    private static final String OVERSEAS_TAX = "isoverseastax";

    /**
     * Whether the org has the overseas-tax parameter on; a parameter never set counts as off.
     */
    public static Boolean isOverseasTaxOrg(Long orgId) {
        Object value = SystemParamServiceHelper.getAppParameter(APP_ID, orgId, OVERSEAS_TAX);
        return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
    }
}
