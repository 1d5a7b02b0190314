/*
 * Turns invoices returned by an import page into audited invoice-pool bills, in steps that chain
 * by return value. analysisInvoiceData parses the returned JSON into InvoiceVO objects.
 * checkInvoice drops those whose code and number already exist in pmct_ininvoice and shows a tip
 * for each one dropped. syncIntoInvoicePool builds and saves one pmct_ininvoice bill per remaining
 * invoice. doSubmitAndAuditInvoice then stamps those bills as audited. The instance holds no state
 * between calls.
 */
package kd.pmgt.pmbs.business.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmbs.business.invoicecloud.InvoiceVO;

/**
 * 发票导入：解析、校验、进入发票池、提交审核
 */
public class InvoiceImportHelper {

	/**
	 * 解析 returnData：发票的 JSON 数组（文本或列表），格式见 README
	 */
	public List<InvoiceVO> analysisInvoiceData(Map<String, Object> params) {
		Object data = params.get("returnData");
		// A String is parsed as it is; any other value, such as a list of maps, is first
		// serialized back to JSON so both shapes go through the same parser.
		String json = data instanceof String ? (String) data : JSON.toJSONString(data);
		return JSON.parseArray(json, InvoiceVO.class);
	}

	/**
	 * 发票池中已有相同发票代码和号码的发票不再导入，并逐张提示
	 */
	public List<InvoiceVO> checkInvoice(List<InvoiceVO> list, FormView view) {
		List<InvoiceVO> passed = new ArrayList<>();
		for (InvoiceVO vo : list) {
			// A duplicate needs the same invoicecode and the same invoiceno together; a matching
			// code with a different number still passes.
			QFilter same = new QFilter("invoicecode", "=", vo.invoiceCode).and(new QFilter("invoiceno", "=", vo.invoiceNo));
			// Only the id is loaded, because the record is used just to test whether one exists.
			if (BusinessDataServiceHelper.loadSingle("pmct_ininvoice", "id", new QFilter[] {same}) == null) {
				passed.add(vo);
			} else {
				// Only this invoice is skipped, not the batch. The tip fills in the code and
				// number, e.g. code 3100, number 0001.
				view.showTipNotification(String.format(ResManager.loadKDString("发票（代码%1$s，号码%2$s）已在发票池中，不再导入。",
						"InvoiceImportHelper_0", "pmgt-pmbs-business"), vo.invoiceCode, vo.invoiceNo));
			}
		}
		return passed;
	}

	/**
	 * 每张发票生成一张发票池单据，销方按纳税识别号取商务伙伴，可用金额为价税合计
	 */
	public DynamicObject[] syncIntoInvoicePool(List<InvoiceVO> list, String companyId) {
		DynamicObject company = BusinessDataServiceHelper.loadSingle(companyId, "bos_org");
		// The array is sized from the list, so bills[i] pairs with list.get(i), and an empty list
		// gives an empty array.
		DynamicObject[] bills = new DynamicObject[list.size()];
		for (int i = 0; i < bills.length; i++) {
			InvoiceVO vo = list.get(i);
			DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pmct_ininvoice");
			// The bill number joins code and number with a hyphen, e.g. 3100-0004.
			bill.set("billno", vo.invoiceCode + "-" + vo.invoiceNo);
			// New bills start in status A; doSubmitAndAuditInvoice later moves them to C.
			bill.set("billstatus", "A");
			bill.set("serialno", vo.serialNo);
			bill.set("invoicecode", vo.invoiceCode);
			bill.set("invoiceno", vo.invoiceNo);
			bill.set("invoicetype", vo.invoiceType);
			bill.set("invoicedate", vo.invoiceDate);
			bill.set("totalamount", vo.totalAmount);
			bill.set("totaltax", vo.totalTax);
			bill.set("totaloftaxamount", vo.totalOfTaxAmount);
			// The available amount starts at the full tax-inclusive total, e.g. 226 for an invoice
			// of 200 plus 26 tax.
			bill.set("availableamt", vo.totalOfTaxAmount);
			// The seller is the bd_bizpartner whose tx_register_no equals the invoice's seller tax
			// number. With the example data, tax number T9 picks partner 2.
			bill.set("seller", BusinessDataServiceHelper.loadSingle("bd_bizpartner", "id,name",
					new QFilter[] {new QFilter("tx_register_no", "=", vo.salerTaxNo)}));
			// Every bill gets the same company record, loaded once before the loop.
			bill.set("org", company);
			bills[i] = bill;
		}
		// The saved bills are returned so they can be passed on to the audit step.
		return SaveServiceHelper.save(bills);
	}

	/**
	 * 提交并审核发票池单据
	 */
	public void doSubmitAndAuditInvoice(DynamicObject[] bills) {
		for (DynamicObject bill : bills) {
			// C is the audited status. The auditor is the current user and the audit date is the
			// current time.
			bill.set("billstatus", "C");
			bill.set("auditor", RequestContext.get().getCurrUserId());
			bill.set("auditdate", new Date());
		}
		// The whole batch is saved in one call after every bill has been stamped.
		SaveServiceHelper.save(bills);
	}
}
