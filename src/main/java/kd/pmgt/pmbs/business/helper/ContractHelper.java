/*
 * On a claim, reloads the pmct_outcontract record and puts the invoice's totaluseamt into its own
 * row in invoiceentry, replacing any earlier row for that invoice. It then writes the sum of all
 * rows into invoiceamount and saves the contract. Any other operation leaves the contract
 * untouched.
 */
package kd.pmgt.pmbs.business.helper;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 合同
 */
public class ContractHelper {

	/**
	 * 认领（claim）发票时更新合同（pmct_outcontract）的发票金额：合同的 invoiceentry 每张发票一行，记其累计使用金额，
	 * 同一发票再次认领时替换该行；invoiceamount 为各行之和
	 */
	public static void updateContractInvoiceAmount(DynamicObject contract, DynamicObject invoice, String operation) {
		// Any other operation value, null included, returns before anything is loaded or saved.
		if (!"claim".equals(operation)) {
			return;
		}
		// Reloads by primary key, so the entry rows and the total start from the stored record
		// rather than from the passed object. The parameter is reassigned to the loaded record.
		contract = BusinessDataServiceHelper.loadSingle(contract.getPkValue(), "pmct_outcontract");
		DynamicObjectCollection invoiceEntry = contract.getDynamicObjectCollection("invoiceentry");
		// Removing the old row first makes a repeat claim replace the amount rather than add to
		// it. For example, claiming an invoice at 100 and later at 50 leaves one row of 50.
		invoiceEntry.removeIf(row -> Objects.equals(row.get("invoice"), invoice.getPkValue()));
		DynamicObject row = new DynamicObject(invoiceEntry.getDynamicObjectType());
		row.set("invoice", invoice.getPkValue());
		row.set("amount", invoice.getBigDecimal("totaluseamt"));
		invoiceEntry.add(row);
		// The sum starts from zero over every row. Rows of 100 and 200 give 300; claiming the
		// first invoice again at 50 gives 50 + 200 = 250.
		contract.set("invoiceamount", invoiceEntry.stream().map(r -> r.getBigDecimal("amount"))
				.reduce(BigDecimal.ZERO, BigDecimal::add));
		SaveServiceHelper.update(contract);
	}
}
