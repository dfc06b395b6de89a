/* Stand-in for the host platform (kd.bos): a plain in-memory replacement, written from how the plug-ins call it. */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

/** A validator: the host hands it the records and the option, runs validate() and keeps its messages. */
public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private OperateOption option;
    private final List<Object[]> errors = new ArrayList<>();

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public OperateOption getOption() {
        return option;
    }

    /** Each error as {record, message, fatal}. */
    public List<Object[]> getErrors() {
        return errors;
    }

    public abstract void validate();

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        errors.add(new Object[]{entity, message, false});
    }

    public void addFatalErrorMessage(ExtendedDataEntity entity, String message) {
        errors.add(new Object[]{entity, message, true});
    }
}
