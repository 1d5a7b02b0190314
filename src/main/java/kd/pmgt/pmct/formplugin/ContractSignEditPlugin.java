/*
 * Edit form for a contract's signing record. afterBindData reads the contract id, status, sign
 * date and multi-contract flag from the caller's parameters and loads the pmct_contsign records
 * for that contract. It uses them to show or hide the other-party fields, to lock the form, or to
 * fill the sign date and contract. Clicking one of the three person fields opens a bos_user list
 * whose callback id is built from the field key; closedCallBack then writes the chosen user's name
 * and phone into the matching pair of fields. A successful save returns "okbtn" to the parent and
 * closes the form, and a successful docancel only closes it.
 */
package kd.pmgt.pmct.formplugin;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmbs.common.enums.ContractStatusEnum;
import kd.pmgt.pmct.formplugin.base.AbstractPmctBillPlugin;

public class ContractSignEditPlugin extends AbstractPmctBillPlugin implements ClickListener {

	/**
	 * These keys are both the click-listener controls and the prefixes of the callback ids handled
	 * in closedCallBack.
	 */
	public static final String PARTAPERSON = "partaperson";
	public static final String PARTBPERSON = "partbperson";
	public static final String PARTOTHERPERSON = "partotherperson";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] {PARTAPERSON, PARTBPERSON, PARTOTHERPERSON});
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Object contractId = this.getView().getFormShowParameter().getCustomParam("contractId");
		String contStatus = (String)this.getView().getFormShowParameter().getCustomParam("contractstatus");
		Object signdate = this.getView().getFormShowParameter().getCustomParam("signdate");
		Boolean isMultiContract = (Boolean) this.getView().getFormShowParameter().getCustomParam("ismulticontract");
		// contractId is required here: it is parsed as a long from its string form.
		QFilter contFilter = new QFilter("contract", "=", Long.parseLong(String.valueOf(contractId)));
		String selectedProperties = "partaperson, partaphone, partbperson, partbphone, partotherperson, partotherphone, " +
				"signdate, signaddress, signaddressdetail, contract";
		DynamicObject[] contractSigns = BusinessDataServiceHelper.load("pmct_contsign",
				selectedProperties, new QFilter[] {contFilter});
		// A missing flag counts as false, which hides the other-party person and phone fields.
		if (isMultiContract == null) {
			isMultiContract = false;
		}
		if (isMultiContract) {
			this.getView().setVisible(Boolean.TRUE, new String[] { "partotherperson", "partotherphone" });
		} else {
			this.getView().setVisible(Boolean.FALSE, new String[] { "partotherperson", "partotherphone" });
		}
		// An existing record on a RUNNING contract makes the content read-only, hides the buttons
		// and leaves signdate untouched. With no record, the new one is bound to the contract. In
		// both other cases signdate is the passed date or the current date.
		if (contractSigns != null && contractSigns.length > 0 && StringUtils.equals(contStatus, ContractStatusEnum.RUNNING.getValue())) {
			this.getView().setEnable(Boolean.FALSE, "contentpanel");
			this.getView().setVisible(Boolean.FALSE, "btnflexpanel");
		} else if (contractSigns == null || contractSigns.length == 0) {
			this.getModel().setValue("contract", contractId);
			if (signdate != null) {
				this.getModel().setValue("signdate", signdate);
			} else {
				Date currentDate = new Date();
				this.getModel().setValue("signdate", currentDate);
			}
		} else {
			if (signdate != null) {
				this.getModel().setValue("signdate", signdate);
			} else {
				Date currentDate = new Date();
				this.getModel().setValue("signdate", currentDate);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
		String operateKey = operate.getOperateKey();
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// Nothing happens when the result is missing or unsuccessful.
		if (operationResult != null && operationResult.isSuccess()) {
			if (StringUtils.equals("docancel", operateKey)) {
				this.getView().invokeOperation("close");
			} else if (StringUtils.equals("save", operateKey)) {
				// "okbtn" lets the parent know the save finished before the form closes.
				this.getView().returnDataToParent("okbtn");
				this.getView().invokeOperation("close");
			}
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// Turns off the unsaved-changes check, so closing right after save or cancel does not
		// prompt.
		e.setCheckDataChange(false);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		// The control key picks the callback id, for example partbperson gives
		// "partbperson_callback".
		TextEdit textEdit = (TextEdit)evt.getSource();
		String personProp = textEdit.getKey();
		// The false argument opens the user list in single-select mode.
		ListShowParameter para = ShowFormHelper.createShowListForm("bos_user", false);
		para.setCustomParam("person", personProp);
		para.setShowQuickFilter(true);
		CloseCallBack closeCallBack = new CloseCallBack(this, String.format("%s_callback", personProp));
		para.setCloseCallBack(closeCallBack);
		this.getView().showForm(para);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
		if (returnData == null || returnData.isEmpty()) {
			return;
		}
		String actionId = closedCallBackEvent.getActionId();
		// Only the first returned row is used; the phone is read from the reloaded bos_user record
		// and the name from the selected row.
		ListSelectedRow row = returnData.get(0);
		DynamicObject user = BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), "bos_user");
		Object phone = user.get("phone");
		if (StringUtils.equals(actionId, "partaperson_callback")) {
			this.getModel().setValue(PARTAPERSON, row.getName());
			this.getModel().setValue("partaphone", phone);
		} else if (StringUtils.equals(actionId, "partbperson_callback")) {
			this.getModel().setValue(PARTBPERSON, row.getName());
			this.getModel().setValue("partbphone", phone);
		} else if (StringUtils.equals(actionId, "partotherperson_callback")) {
			this.getModel().setValue(PARTOTHERPERSON, row.getName());
			this.getModel().setValue("partotherphone", phone);
		}
	}

}
