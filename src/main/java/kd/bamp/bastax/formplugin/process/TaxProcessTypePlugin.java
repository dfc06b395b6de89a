/*
 * Base-data form plugin that makes datasourcevar required only while processtype is "0". The rule
 * is applied in beforeBindData for the loaded or new value, and again in propertyChanged whenever
 * processtype is edited. Before each operation, it copies the form's open status onto the
 * operation as the variable "operationStatus".
 */
package kd.bamp.bastax.formplugin.process;

import java.util.EventObject;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;

/**
 * 自定义税要素类型插件：控制【来源项目】的必填属性.
 */
public class TaxProcessTypePlugin extends AbstractBasePlugIn {
	
	private static final String PROCESSTYPE="processtype";//值类型
	private static final String DATASOURCE="datasourcevar";//来源项目
	
	@Override
	public void beforeBindData(EventObject e)
	{
		// Runs before binding, so the required flag already matches the stored value when the form
		// first shows.
		String processType = (String)this.getView().getModel().getValue(PROCESSTYPE);
		this.changeEdit(processType);
	}
	
	@Override 
	public void propertyChanged(PropertyChangedArgs e)
	{
		super.propertyChanged(e);
		String propertyName = e.getProperty().getName();
		// Reads the first change row before the name check, so it runs for every changed property.
		// Only that first row's new value is used.
		ChangeData changeData=e.getChangeSet()[0];
		if(StringUtils.equals(PROCESSTYPE, propertyName))
		{
			String newProcessType=(String)changeData.getNewValue();
			this.changeEdit(newProcessType);
		}
	}

	private void changeEdit(String processType)
	{
		// Sets the flag on both the edit control and its BasedataProp. Null or any value other
		// than "0" clears both.
		if("0".equals(processType)) {
			BasedataEdit edit = this.getView().getControl(DATASOURCE);
			edit.setMustInput(true);
			BasedataProp prop = (BasedataProp) edit.getProperty();
			prop.setMustInput(true);
		}else {
			BasedataEdit edit = this.getView().getControl(DATASOURCE);
			edit.setMustInput(false);
			BasedataProp prop = (BasedataProp) edit.getProperty();
			prop.setMustInput(false);
		}
	}
	
	@Override 
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// The cast assumes that every operation source on this form is a FormOperate.
		FormOperate operate = (FormOperate) args.getSource();
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		OperationStatus status = showParameter.getStatus();
		// Stores the status as its toString text in the operation's option, so the operation
		// carries the form's open status.
		operate.getOption().setVariableValue("operationStatus", status.toString());
	}
}
