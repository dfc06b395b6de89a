/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    String getPageId();

    IFormView getView(String pageId);

    IFormView getParentView();

    <T> T getService(Class<T> type);

    void setEnable(Boolean enabled, String... keys);

    void setEnable(Boolean enabled, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showTipNotification(String message);

    /** A tip shown for the given milliseconds. */
    void showTipNotification(String message, Integer delay);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                     ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
                     ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps, String customValue);

    void returnDataToParent(Object data);

    void close();

    OperationResult invokeOperation(String key);

    OperationResult invokeOperation(String key, OperateOption option);

    void updateView();

    void updateView(String key);

    void showOperationResult(OperationResult result);

    void showOperationResult(OperationResult result, String operateName);
}
