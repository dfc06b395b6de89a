/*
 * Runs an upgrade from a form button. Clicking it calls the TaxOrgSyncUpgradeService business
 * service through the dispatcher, writes the returned log into a text area, and then refreshes the
 * view so the text shows.
 */
package kd.bamp.bastax.formplugin.taxorg;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Description: 升级工具
 */

public class TaxOrgSyncPlugin extends AbstractFormPlugin {
    /**
     * 升级按钮
     */
    private static final String UPGRADEBTN = "upgradebtn";

    @Override
    public void registerListener(EventObject evt) {
        addClickListeners(UPGRADEBTN);
    }

    @Override
    public void click(EventObject evt) {
        Button source = (Button) evt.getSource();
        if (Objects.equals(UPGRADEBTN, source.getKey())) {
            // 升级
            // 调升级脚本
            UpgradeResult upgradeResult = (UpgradeResult) DispatchServiceHelper.invokeBizService("bamp", "bastax", "TaxOrgSyncUpgradeService", "beforeExecuteSqlWithResult", new Object[]{null, null, null, null});
            if (upgradeResult.isSuccess()) {
                getModel().setValue("textareafield", upgradeResult.getLog());
            } else {
                // On failure the error info goes on a new line after the log, so both appear in
                // the text area.
                getModel().setValue("textareafield", upgradeResult.getLog() + "\n" + upgradeResult.getErrorInfo());
            }
            getView().updateView();
        }
    }
}
