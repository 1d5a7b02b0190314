/*
 * Lets a user claim incoming invoices against contracts and suppliers in the claimentry grid.
 * afterCreateNewData fills the grid from invoice ids passed by the caller. The F7 hooks limit
 * supplier choices to the parties of the row's contract, and propertyChanged keeps
 * totaluseamt within the invoice total. The "batchpadding" operation copies a contract down to
 * empty rows. The "confirm" operation checks each supplier against the invoice seller; depending
 * on a system parameter it blocks, asks first (answered in confirmCallBack under
 * "conClaimInvoice"), or calls executeClaim, which saves claim data on every invoice, updates
 * contract amounts and closes the view.
 */
package kd.pmgt.pmct.formplugin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.ksql.util.StringUtil;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.business.helper.ContractHelper;
import kd.pmgt.pmbs.common.enums.InvoiceSellerParamEnum;
import kd.pmgt.pmbs.common.utils.DetailBillUtils;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;
import kd.pmgt.pmbs.common.utils.SystemParamHelper;

/**
 * @description 合同发票认领插件
 */
public class ContractClaimInvoicePlugin extends AbstractFormPlugin implements BeforeF7SelectListener {


	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Contract and supplier both send their F7 events to beforeF7Select on this plugin, which
		// tells them apart by property name.
		BasedataEdit contract = (BasedataEdit)this.getView().getControl("contract");
		contract.addBeforeF7SelectListener(this);
		BasedataEdit supplier = (BasedataEdit)this.getView().getControl("supplier");
		supplier.addBeforeF7SelectListener(this);
		BasedataEdit invoice = (BasedataEdit)this.getView().getControl("invoice");
		// Cancels the default detail view of the invoice field and opens the pmct_ininvoice detail
		// for the same primary key instead.
		invoice.addBeforeF7ViewDetailListener(beforeF7ViewDetailEvent -> {
			beforeF7ViewDetailEvent.setCancel(true);
			getView().showForm(DetailBillUtils.viewDetail("pmct_ininvoice", beforeF7ViewDetailEvent.getPkId()));
		});
    }

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Rows are only built when the caller passed a non-empty invoiceIds list; otherwise the
		// entry stays as created.
		Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
		if (params != null && params.get("invoiceIds") != null) {
			List<Long> invoiceIds = (List<Long>) params.get("invoiceIds");
			if (invoiceIds.size() > 0) {
				DynamicObjectCollection claimEntry = this.getModel().getEntryEntity("claimentry");
				// Cleared first so the grid holds only the passed invoices.
				claimEntry.clear();
				DynamicObjectType dt = claimEntry.getDynamicObjectType();
				QFilter qFilter = new QFilter("id", "in", invoiceIds);
				// Only the listed fields are loaded from pmct_ininvoicef7; an id with no match
				// simply produces no row.
				DynamicObject[] invoices = BusinessDataServiceHelper.load("pmct_ininvoicef7",
						String.join(",", "number", "invoicecode", "invoiceno", "invoicetype", "totaloftaxamount", "totalamount", "totaltax", "currency"),
						new QFilter[] { qFilter });
				for (DynamicObject invoice : invoices) {
					DynamicObject item = new DynamicObject(dt);
					item.set("invoice", invoice);
					item.set("invoicetype", invoice.getString("invoicetype"));
					// The row's amount takes the invoice's totalamount, taxofamt takes totaltax,
					// and the row's totalamount takes totaloftaxamount, which later caps
					// totaluseamt.
					item.set("amount", invoice.getBigDecimal("totalamount"));
					item.set("taxofamt", invoice.getBigDecimal("totaltax"));
					item.set("totalamount", invoice.getBigDecimal("totaloftaxamount"));
					item.set("currency", invoice.getDynamicObject("currency"));
					claimEntry.add(item);
				}
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		String key = event.getProperty().getName();
		if ("contract".equals(key)) {
			Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
			DynamicObject selectProject = null;
			List<Long> orgList = new ArrayList<>();
			if (params.get("selectProject") != null) {
				selectProject = (DynamicObject) params.get("selectProject");
			}
			if (params.get("orgList") != null) {
				orgList = (List<Long>) params.get("orgList");
			}
			ListShowParameter parameter = (ListShowParameter) event.getFormShowParameter();
			parameter.setShowUsed(true);
			parameter.setShowApproved(true);
			parameter.setMultiSelect(false);
			QFilter contractFilter =  ProjectPermissionHelper.getPermContractFilter(orgList, false, selectProject,
					"pmct_ininvoice", key);
			parameter.getListFilterParameter().getQFilters().add(contractFilter);
		} else if ("supplier".equals(key)) {
			// 所在行已选择合同时，供应商只能从该合同的乙方及其他方中选择
			DynamicObject contract = (DynamicObject)this.getModel().getValue("contract", event.getRow());
			if (contract != null) {
				List<Object> contSupplier = new ArrayList<>();
				// Reloads the contract as pmct_outcontract so partb and the otherpart entries are
				// read from that entity.
				contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_outcontract");
				DynamicObject partB = contract.getDynamicObject("partb");
				DynamicObjectCollection otherPart = contract.getDynamicObjectCollection("otherpart");
				// The allowed ids are partb plus each other party's fbasedataid; for example partb
				// 10 with other parties 20 and 30 gives the filter id in [10, 20, 30].
				contSupplier.add(partB.getPkValue());
				if (otherPart.size() > 0) {
					for (DynamicObject other : otherPart) {
						contSupplier.add(other.getDynamicObject("fbasedataid").getPkValue());
					}
				}
				QFilter contPartBFilter = new QFilter("id", "in", contSupplier);
				// The filter goes onto the event's own list parameter, so the F7 shows only those
				// suppliers; with no contract on the row the list is not restricted.
				ListShowParameter parameter = (ListShowParameter)event.getFormShowParameter();
				parameter.getListFilterParameter().getQFilters().add(contPartBFilter);
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		int row = e.getChangeSet()[0].getRowIndex();
		if ("totaluseamt".equals(propertyName)) {
			// 判断累计使用金额是否超过发票价税合计
			BigDecimal totalAmount = (BigDecimal) this.getModel().getValue("totalamount", row);
			BigDecimal totalUseAmt = (BigDecimal) this.getModel().getValue("totaluseamt", row);
			if (totalAmount.compareTo(totalUseAmt) < 0) {
				this.getView().showTipNotification(ResManager.loadKDString("累计使用金额不能超出发票的价税合计。",
						"ContractClaimInvoicePlugin_0", "pmgt-pmct-formplugin"));
				// The reset runs between beginInit and endInit so setting zero does not raise
				// another change event; updateView then pushes the zero to the cell.
				this.getModel().beginInit();
				this.getModel().setValue("totaluseamt", BigDecimal.ZERO, row);
				this.getView().updateView("totaluseamt", row);
				this.getModel().endInit();
			}
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		String callBackId = e.getCallBackId();
		MessageBoxResult result = e.getResult();
		// The claim runs only for the confirmation raised by the "confirm" operation and only on a
		// Yes result; any other answer leaves the form open.
		if ("conClaimInvoice".equals(callBackId) && result.getValue() == MessageBoxResult.Yes.getValue()) {
			executeClaim();
		}
	}

	/**
	 * 执行认领功能
	 */
	private void executeClaim() {
		DynamicObjectCollection claimEntry = this.getModel().getEntryEntity("claimentry");
		Map<Object, DynamicObject> contractByIdMap = new HashMap<>(16);
		// Each row's invoice is reloaded in full, updated and saved on its own. availableamt is
		// totaloftaxamount minus the row's totaluseamt, for example 1000 - 300 = 700.
		for (DynamicObject entry : claimEntry) {
			DynamicObject invoice = entry.getDynamicObject("invoice");
			invoice = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "pmct_ininvoice");
			// Contract and project are written only when the row has a contract; the project is
			// taken from that contract.
			if (entry.getDynamicObject("contract") != null) {
				invoice.set("contract", entry.getDynamicObject("contract"));
				invoice.set("project", entry.getDynamicObject("contract").getDynamicObject("project"));
			}
			invoice.set("contpartb", entry.getDynamicObject("supplier"));
			invoice.set("isclaimed", Boolean.TRUE);
			invoice.set("totaluseamt", entry.getBigDecimal("totaluseamt"));
			invoice.set("availableamt", invoice.getBigDecimal("totaloftaxamount").subtract(entry.getBigDecimal("totaluseamt")));
			SaveServiceHelper.update(invoice);
			if (entry.getDynamicObject("contract") == null) {
				continue;
			}
			// The map keeps the first contract object seen per id, so every row with the same
			// contract passes the same object to ContractHelper.
			DynamicObject contract = contractByIdMap.get(entry.getDynamicObject("contract").getPkValue());
			if (contract == null) {
				contract = entry.getDynamicObject("contract");
				contractByIdMap.put(entry.getDynamicObject("contract").getPkValue(), contract);
			}
			ContractHelper.updateContractInvoiceAmount(contract, invoice, "claim");
		}
		// The view closes after all rows have been saved.
		this.getView().close();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();

		if ("batchpadding".equals(operateKey)) {
			// 将选中行的合同批量填充到未选择合同的行
			EntryGrid claimEntryControl = (EntryGrid) this.getView().getControl("claimentry");
			int[] selectRows = claimEntryControl.getSelectRows();
			if (selectRows.length == 0) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
						"ContractClaimInvoicePlugin_1", "pmgt-pmct-formplugin"));
				return;
			} else {
				// The source is the first selected row; if it has no contract, nothing changes.
				// Example: with rows 0 to 3 and row 1 selected holding contract C, only rows that
				// are empty, such as row 2, receive C.
				if (this.getModel().getValue("contract", selectRows[0]) != null) {
					DynamicObject contract = (DynamicObject) this.getModel().getValue("contract", selectRows[0]);
					DynamicObjectCollection claimEntry = this.getModel().getEntryEntity("claimentry");
					if (claimEntry.size() > 0) {
						for (int i = 0; i < claimEntry.size(); i++) {
							DynamicObject entry = claimEntry.get(i);
							if (i != selectRows[0] && entry.getDynamicObject("contract") == null) {
								// Set through the model so each filled row raises its own change
								// event.
								this.getModel().setValue("contract", contract, i);
							}
						}
					}
				}
			}
		} else if ("confirm".equals(operateKey)) {
			// 全量认领，进行供应商和发票销方的一致性检查，根据系统参数的配置进行提示或者严格管控
			DynamicObjectCollection claimEntry = this.getModel().getEntryEntity("claimentry");
			// Collects one message per mismatched row; checkSupplier puts a line break between
			// messages.
			StringBuffer errTip = new StringBuffer();
			for (int row = 0; row < claimEntry.size(); row++) {
				checkSupplier(row, errTip);
			}
			if (!StringUtil.isEmpty(errTip.toString())) {
				// 从系统参数中获取是否校验供应商和发票销方的一致性
				Object sellerParamObj = SystemParamHelper.getSystemParameter(
						"invoicesellerparam", "pmct", RequestContext.get().getOrgId());
				// A missing parameter is treated as UNCTRL, which falls to the last branch and
				// claims without prompting.
				String invoiceSellerParam = (sellerParamObj == null) ? InvoiceSellerParamEnum.UNCTRL.getValue() : sellerParamObj.toString();
				if (InvoiceSellerParamEnum.STRICTCTRL.getValue().equals(invoiceSellerParam)) {
					// Under strict control the error is shown and no claim is made.
					this.getView().showErrorNotification(errTip.toString());
				} else if (InvoiceSellerParamEnum.REMINDCTRL.getValue().equals(invoiceSellerParam)) {
					ConfirmCallBackListener opCallback = new ConfirmCallBackListener("conClaimInvoice", this);
					this.getView().showConfirm(errTip.toString(), MessageBoxOptions.OKCancel, ConfirmTypes.Default, opCallback);
				} else {
					executeClaim();
				}
			} else {
				executeClaim();
			}
		}
	}

	/**
	 * Rows without an invoice or supplier, or whose invoice has no seller, are skipped. Otherwise
	 * the seller (bd_bizpartner) and supplier (bd_supplier) are compared on name and
	 * tx_register_no, and a difference in either appends a message with the 1-based row number, so
	 * row index 2 is reported as row 3.
	 */
	private void checkSupplier(int row, StringBuffer errTip) {
		DynamicObject invoice = (DynamicObject)this.getModel().getValue("invoice", row);
		DynamicObject supplier = (DynamicObject)this.getModel().getValue("supplier", row);

		if (invoice != null && supplier != null && errTip != null) {
			invoice = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "pmct_ininvoice");
			supplier = BusinessDataServiceHelper.loadSingle(supplier.getPkValue(), "bd_supplier");
			if (invoice.get("seller") != null) {
				DynamicObject seller = (DynamicObject)invoice.get("seller");
				seller = BusinessDataServiceHelper.loadSingle(seller.getPkValue(), "bd_bizpartner");
				if (!StringUtil.equals(seller.getString("name"), supplier.getString("name")) ||
						!StringUtil.equals(seller.getString("tx_register_no"), supplier.getString("tx_register_no"))) {
					if (!StringUtil.isEmpty(errTip.toString())) {
						errTip.append("\r\n");
					}
					errTip.append(String.format(ResManager.loadKDString("第%s行：供应商和发票销方的名称/纳税识别号不一致。",
							"ContractClaimInvoicePlugin_3", "pmgt-pmct-formplugin"), row + 1));
				}
			}
		}
	}
}
