/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** The cancel or failure text, else every validation message, one a line. */
    public String getMessage() {
        return message != null ? message : errors.stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("\n"));
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
