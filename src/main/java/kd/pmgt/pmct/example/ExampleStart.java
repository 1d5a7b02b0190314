/*
 * Runs the contract forms end to end. seed fills the in-memory data and sets the current user and
 * organization. main then opens the body-template picker, the signing form, the invoice claim form
 * and the invoice import form in turn, printing what each shows after picks, edits and operations.
 * The test class reuses seed, open and INVOICES, so changing the seeded data changes what those
 * tests expect.
 */
package kd.pmgt.pmct.example;

import static kd.bos.servicehelper.BusinessDataServiceHelper.load;
import static kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle;
import static kd.bos.servicehelper.BusinessDataServiceHelper.put;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 示例：扮演宿主，放入几条数据，设置当前用户和组织，打开四个表单并把每项功能各走一遍，打印表单所示
 */
public class ExampleStart {

	public static void main(String[] args) {
		// Must run first, because every form reads the seeded records and the user and
		// organization set there.
		seed();
		// Contract type 1 links templates 1, 2 and 3, of which only 1 and 2 are type A; conttempid
		// 1 marks template 1 as already in use.
		FormView tpl = open("pmct_selectbodytpl", "contracttype", 1L, "conttemplatetype", "A", "conttempid", 1L);
		// Row -1 opens the list for a header field rather than for an entry row.
		FormView f7 = offer("templates offered", tpl, "bodytpl", -1);
		// Picking 2, which differs from the template in use, is what makes confirm ask before
		// replacing it.
		f7.pick(2L);
		tpl.invokeOperation("confirm");
		print("confirm box", tpl.confirmMessage);
		// Yes returns the picked template id and closes the form.
		tpl.answer(MessageBoxResult.Yes);
		print("returned key, closed", tpl.returnData + ", " + tpl.closed);

		// Contract 1 is running and multi-party, so the other-party fields are shown and the
		// contract is filled in.
		FormView sign = open("pmct_contsign", "contractId", 1L, "contractstatus", "running", "ismulticontract", true);
		print("other party shown, contract", sign.visible.get("partotherperson") + ", " + name(sign, "contract"));
		// Clicking a person field opens a bos_user list as the child form; picking user 2 fills
		// both the name and the phone.
		sign.<Control>getControl("partbperson").click();
		print("users offered", names(sign.child.rows()));
		sign.child.pick(2L);
		print("partb person, phone", sign.getModel().getValue("partbperson") + ", " + sign.getModel().getValue("partbphone"));
		// Save stores a pmct_contsign record and closes the form, returning okbtn.
		sign.invokeOperation("save");
		print("saved record", loadSingle(sign.getModel().getDataEntity().getPkValue(), "pmct_contsign").getString("partbperson"));
		print("returned, closed", sign.returnData + ", " + sign.closed);
		// The sign record now stored for contract 1 makes a running contract open read-only, with
		// the content panel disabled and the buttons hidden.
		FormView again = open("pmct_contsign", "contractId", 1L, "contractstatus", "running");
		print("reopened: content enabled, buttons visible", again.enabled.get("contentpanel") + ", " + again.visible.get("btnflexpanel"));

		// Invoices 1 and 2 become one claim row each, carrying the invoice's amount, tax, total
		// and currency.
		FormView claim = open("pmct_claiminvoice", "invoiceIds", Arrays.asList(1L, 2L));
		DynamicObjectCollection rows = claim.getModel().getEntryEntity("claimentry");
		print("rows", rows.stream().map(r -> r.getDynamicObject("invoice").getString("invoiceno") + " "
				+ r.get("totalamount")).collect(Collectors.toList()));
		// Only contract 1 is offered to this user. Once it is set, the supplier list shrinks to
		// its party B and other party, suppliers 1 and 2.
		f7 = offer("contracts offered", claim, "contract", 0);
		f7.pick(1L);
		f7 = offer("suppliers offered", claim, "supplier", 0);
		f7.pick(1L);
		// viewDetail on row 0 opens the pmct_ininvoice detail of invoice 1 as the child form.
		claim.<BasedataEdit>getControl("invoice").viewDetail(0);
		print("detail opened", claim.child.getFormShowParameter().getFormId() + " " + claim.child.getFormShowParameter().getPkId());
		// 500 exceeds invoice 1's total of 113, so the used amount is reset to zero and a tip is
		// added.
		claim.edit("totaluseamt", new BigDecimal("500"), 0);
		print("tips, used amount", claim.notifications + ", " + claim.getModel().getValue("totaluseamt", 0));
		claim.edit("totaluseamt", new BigDecimal("100"), 0);
		// Batch padding copies the contract set on row 0 into row 2, which then prints as 合同一.
		claim.invokeOperation("batchpadding");
		print("row 2 contract", name(rows.get(1), "contract"));
		// Row 2's supplier becomes 乙材料 with tax number T2, while invoice 2's seller is partner 2
		// with T9, so the seller check flags that row.
		claim.<BasedataEdit>getControl("supplier").showF7(1).pick(2L);
		// 226 equals invoice 2's full total, so it is kept.
		claim.edit("totaluseamt", new BigDecimal("226"), 1);
		// invoicesellerparam is remindctrl for org 3, so the seller mismatch becomes a question
		// rather than an error.
		claim.invokeOperation("confirm");
		print("confirm box", claim.confirmMessage);
		// Yes writes the claim. Invoice 1 is left with 113 − 100 = 13 available and invoice 2 with
		// 226 − 226 = 0. Contract 1's invoiceamount becomes 100 + 226 = 326.
		claim.answer(MessageBoxResult.Yes);
		for (long id = 1; id <= 2; id++) {
			DynamicObject inv = loadSingle(id, "pmct_ininvoice");
			print("invoice " + id, name(inv, "contract") + " claimed " + inv.get("isclaimed") + " used "
					+ inv.get("totaluseamt") + " available " + inv.get("availableamt"));
		}
		print("contract invoiced amount, closed", loadSingle(1L, "pmct_outcontract").get("invoiceamount") + ", " + claim.closed);

		// The company defaults to 华东公司 (org 2), the company above the user's department 3.
		FormView imp = open("pmct_ininvoiceimport");
		print("company", name(imp, "accountorg"));
		// The list offers org 3, where the user holds the import grant, together with its
		// ancestors 2 and 1.
		f7 = offer("orgs offered", imp, "accountorg", -1);
		f7.pick(2L);
		// invoiceinterface is invoicecloud for org 3, so the rim_fpzs_main page opens with the
		// company's name and tax number as custom parameters.
		imp.invokeOperation("importinvoice");
		print("page opened", imp.child.getFormShowParameter().getFormId() + " " + imp.child.getFormShowParameter().getCustomParams());
		// Closing the child with INVOICES hands back the two invoices. They are pooled as audited
		// bills and linked in rim_billlink, and the form closes with a success message.
		imp.child.close(INVOICES);
		print("pooled", Arrays.stream(load("pmct_ininvoice", "", new QFilter[] {
				new QFilter("billstatus", "=", "C")})).map(b -> b.getString("billno") + " " + name(b, "seller")).collect(Collectors.toList()));
		// The link records have no name, so names prints them as billNo/serialNo.
		print("links", names(Arrays.asList(load("rim_billlink", "", new QFilter[0]))));
		print("message, closed", imp.notifications + ", " + imp.closed);
	}

	/** Two invoices as the import pages return them. */
	public static final String INVOICES = "[{\"serialNo\":\"S1\",\"invoiceCode\":\"3100\",\"invoiceNo\":\"0003\",\"invoiceType\":\"1\","
			+ "\"invoiceDate\":\"2026-12-01\",\"totalAmount\":100,\"totalTax\":13,\"totalOfTaxAmount\":113,\"salerTaxNo\":\"T1\"},"
			+ "{\"serialNo\":\"S2\",\"invoiceCode\":\"3100\",\"invoiceNo\":\"0004\",\"invoiceType\":\"1\","
			+ "\"invoiceDate\":\"2026-12-02\",\"totalAmount\":200,\"totalTax\":26,\"totalOfTaxAmount\":226,\"salerTaxNo\":\"T9\"}]";

	/** The host's data: user 1 in department 3 of company 2 of group 1; company 4 beside 2. */
	public static void seed() {
		// Clears every stored record, so each run or test starts from the same data.
		BusinessDataServiceHelper.clear();
		// Current user 1 and organization 3; the permission, parameter and default-company lookups
		// all start from org 3.
		RequestContext.get().set(1L, 3L);
		put("bos_user", 1L, "name", "张三", "phone", "13800000001");
		put("bos_user", 2L, "name", "李四", "phone", "13800000002");
		put("bos_org", 1L, "name", "集团", "iscompany", true);
		put("bos_org", 2L, "name", "华东公司", "iscompany", true, "ftaxregnum", "91310000MA1");
		put("bos_org", 3L, "name", "工程部", "iscompany", false);
		put("bos_org", 4L, "name", "华南公司", "iscompany", true);
		// Structure rows in view 10 put orgs 2 and 4 under 1 and org 3 under 2. Org 1 has no row,
		// which ends every upward walk.
		put("bos_org_structure", 1L, "org", 2L, "parent", 1L, "view", "10");
		put("bos_org_structure", 2L, "org", 3L, "parent", 2L, "view", "10");
		put("bos_org_structure", 3L, "org", 4L, "parent", 1L, "view", "10");
		put("perm_permitem", 7L, "entity", "pmct_ininvoice", "operation", "importinvoice");
		// The only grant: user 1 may import invoices in org 3 under app pmct.
		put("perm_userperm", 1L, "user", 1L, "org", 3L, "app", "pmct", "entity", "pmct_ininvoice", "permitem", 7L);
		// Both parameters are set on org 3, the current organization.
		put("pmbs_sysparam", 1L, "param", "invoicesellerparam", "app", "pmct", "org", 3L, "value", "remindctrl");
		put("pmbs_sysparam", 2L, "param", "invoiceinterface", "app", "pmct", "org", 3L, "value", "invoicecloud");
		put("pmct_conttemplate", 1L, "name", "标准模板", "conttemplatetype", "A");
		put("pmct_conttemplate", 2L, "name", "简易模板", "conttemplatetype", "A");
		put("pmct_conttemplate", 3L, "name", "补充协议模板", "conttemplatetype", "B");
		put("pmct_conttemplate", 4L, "name", "未关联模板", "conttemplatetype", "A");
		// Type 1 links templates 1, 2 and 3 but not 4, so template 4 is never offered even though
		// its type is A.
		link(put("pmct_contracttype", 1L, "name", "施工合同"), "conttemplate", "pmct_conttemplate", 1L, 2L, 3L);
		put("bd_supplier", 1L, "name", "甲建设", "tx_register_no", "T1");
		put("bd_supplier", 2L, "name", "乙材料", "tx_register_no", "T2");
		put("bd_supplier", 3L, "name", "丙设计", "tx_register_no", "T3");
		put("bd_bizpartner", 1L, "name", "甲建设", "tx_register_no", "T1");
		// Partner 2's tax number T9 differs from supplier 2's T2, which is what the seller check
		// catches.
		put("bd_bizpartner", 2L, "name", "乙材料", "tx_register_no", "T9");
		put("bd_currency", 1L, "name", "人民币");
		// Contract 1 in org 3 has supplier 1 as party B and supplier 2 as other party; contract 2
		// in org 4 has supplier 3.
		link(put("pmct_outcontract", 1L, "name", "合同一", "org", 3L, "partb", loadSingle(1L, "bd_supplier")),
				"otherpart", "bd_supplier", 2L);
		put("pmct_outcontract", 2L, "name", "合同二", "org", 4L, "partb", loadSingle(3L, "bd_supplier"));
		// Values scale with the id. Invoice 2 is number 0002 with 200 plus 26 tax, 226 in total,
		// sold by partner 2.
		for (long id = 1; id <= 2; id++) {
			put("pmct_ininvoice", id, "name", "发票" + id, "invoicecode", "3100", "invoiceno", "000" + id,
					"invoicetype", "1", "totalamount", new BigDecimal(100 * id), "totaltax", new BigDecimal(13 * id),
					"totaloftaxamount", new BigDecimal(113 * id), "currency", loadSingle(1L, "bd_currency"),
					"seller", loadSingle(id, "bd_bizpartner"));
		}
	}

	/** Adds rows of a multi-basedata field, each holding the entity's record of that id in fbasedataid. */
	private static void link(DynamicObject record, String field, String entity, Long... ids) {
		// Each row is built from the collection's own row type, so it has the fbasedataid
		// property.
		DynamicObjectCollection rows = record.getDynamicObjectCollection(field);
		for (Long id : ids) {
			DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
			row.set("fbasedataid", loadSingle(id, entity));
			rows.add(row);
		}
	}

	/** Opens a form of the pmct app with custom params: key, value, key, value... */
	public static FormView open(String formId, Object... params) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		// Every form opens under app pmct, the app named by the seeded grants and parameters.
		parameter.setAppId("pmct");
		// Params are read in pairs, so an odd count fails on params[i + 1].
		for (int i = 0; i < params.length; i += 2) {
			parameter.setCustomParam((String) params[i], params[i + 1]);
		}
		return FormView.open(parameter);
	}

	private static Object name(Object owner, String field) {
		// Takes the reference from a form's model field or from a record's field and returns its
		// name, or null when nothing is referenced.
		DynamicObject value = owner instanceof FormView ? (DynamicObject) ((FormView) owner).getModel().getValue(field)
				: ((DynamicObject) owner).getDynamicObject(field);
		return value == null ? null : value.getString("name");
	}

	private static Object names(List<DynamicObject> records) {
		// Records without a name, such as link rows, are shown as billNo/serialNo.
		return records.stream().map(r -> r.getString("name") != null ? r.getString("name") : r.getString("billNo")
				+ "/" + r.getString("serialNo")).collect(Collectors.toList());
	}

	private static FormView offer(String what, FormView view, String field, int row) {
		// The opened list form is both printed and returned, so the caller can pick from exactly
		// what was shown.
		FormView list = view.<BasedataEdit>getControl(field).showF7(row);
		print(what, names(list.rows()));
		return list;
	}

	private static void print(String what, Object shown) {
		System.out.println(what + ": " + shown);
	}
}
