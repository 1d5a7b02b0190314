/*
 * Checks each form behaviour that the example walks through, with seed restoring the shared data
 * before every test. Tests drive forms through open, edit, invokeOperation and answer, then read
 * back the model, the notifications, the child form and stored records. offered returns the
 * primary keys an F7 list shows, and pk tolerates null references. Several tests change seeded
 * records with put before opening a form, so their expectations rest on the exact seeded ids,
 * names and tax numbers.
 */
package kd.pmgt.pmct.formplugin;

import static kd.bos.servicehelper.BusinessDataServiceHelper.load;
import static kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle;
import static kd.bos.servicehelper.BusinessDataServiceHelper.put;
import static kd.pmgt.pmct.example.ExampleStart.INVOICES;
import static kd.pmgt.pmct.example.ExampleStart.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmct.example.ExampleStart;

class FormPluginJobsTest {

	/**
	 * Runs before each test, so records changed with put in one test do not carry into the next.
	 */
	@BeforeEach
	void seed() {
		ExampleStart.seed();
	}

	private static List<Object> offered(FormView view, String field, int row) {
		// Compares primary keys rather than names, so both membership and order are checked
		// exactly.
		return view.<BasedataEdit>getControl(field).showF7(row).rows().stream().map(DynamicObject::getPkValue)
				.collect(Collectors.toList());
	}

	private static Object pk(Object record) {
		return record == null ? null : ((DynamicObject) record).getPkValue();
	}

	@Test
	void bodyTemplateListOffersLinkedTemplatesOfTheType() {
		// Of the linked templates 1, 2 and 3, only 1 and 2 are type A; template 4 is type A but
		// not linked.
		assertEquals(Arrays.asList(1L, 2L), offered(open("pmct_selectbodytpl", "contracttype", 1L, "conttemplatetype", "A"), "bodytpl", -1));
		// A contract type with no linked templates offers none.
		put("pmct_contracttype", 2L, "name", "无模板");
		assertEquals(Arrays.asList(), offered(open("pmct_selectbodytpl", "contracttype", 2L, "conttemplatetype", "A"), "bodytpl", -1));
	}

	@Test
	void bodyTemplateConfirmAsksOnlyWhenAnotherTemplateIsInUse() {
		// Each case is {template in use, answer, expected return}. With none in use, the pick
		// returns without a question, and so does picking the template already in use. Picking
		// another template asks: Yes returns the pick and No returns nothing and leaves the form
		// open.
		Object[][] cases = {{null, null, 2L}, {1L, null, 1L}, {2L, MessageBoxResult.Yes, 1L}, {2L, MessageBoxResult.No, null}};
		for (Object[] c : cases) {
			FormView view = open("pmct_selectbodytpl", "contracttype", 1L, "conttemplatetype", "A", "conttempid", c[0]);
			// Picks 2 when nothing is in use and 1 otherwise, so case 2 picks the template in use
			// and cases 3 and 4 pick a different one.
			view.getModel().setValue("bodytpl", c[0] == null ? 2L : 1L);
			view.invokeOperation("confirm");
			assertEquals(c[1] != null, view.confirmMessage != null);
			view.answer((MessageBoxResult) c[1]);
			assertEquals(c[2], view.returnData);
			assertEquals(c[2] != null, view.closed);
		}
		// With no contract type and no template picked, confirm leaves the form open.
		FormView none = open("pmct_selectbodytpl", "conttempid", 1L);
		none.invokeOperation("confirm");
		assertFalse(none.closed);
	}

	@Test
	void signFormOnOpen() {
		Date passed = new Date(0);
		// A running single-party contract with a passed sign date: the other party is hidden, the
		// contract is filled and the passed date is kept.
		FormView single = open("pmct_contsign", "contractId", 1L, "contractstatus", "running", "signdate", passed);
		assertFalse(single.visible.get("partotherperson"));
		assertEquals(1L, pk(single.getModel().getValue("contract")));
		assertEquals(passed, single.getModel().getValue("signdate"));
		// Without a passed date the form fills in a Date of its own.
		FormView multi = open("pmct_contsign", "contractId", 1L, "ismulticontract", true);
		assertTrue(multi.visible.get("partotherperson"));
		assertTrue(multi.getModel().getValue("signdate") instanceof Date);
		// An existing sign record for contract 1 makes the running contract read-only and leaves
		// the sign date empty.
		put("pmct_contsign", 9L, "contract", 1L);
		FormView running = open("pmct_contsign", "contractId", 1L, "contractstatus", "running");
		assertFalse(running.enabled.get("contentpanel"));
		assertFalse(running.visible.get("btnflexpanel"));
		assertNull(running.getModel().getValue("signdate"));
		// For a closed contract the content panel state is never set and no contract is filled,
		// but the passed date is still used.
		FormView closedContract = open("pmct_contsign", "contractId", 1L, "contractstatus", "closed", "signdate", passed);
		assertNull(closedContract.enabled.get("contentpanel"));
		assertNull(closedContract.getModel().getValue("contract"));
		assertEquals(passed, closedContract.getModel().getValue("signdate"));
	}

	@Test
	void signPersonIsPickedFromUsers() {
		FormView view = open("pmct_contsign", "contractId", 1L, "ismulticontract", true);
		view.<Control>getControl("partotherperson").click();
		// The person field opens a bos_user list; picking user 2 fills both the name and the
		// phone.
		assertEquals("bos_user", view.child.getFormShowParameter().getFormId());
		view.child.pick(2L);
		assertEquals("李四", view.getModel().getValue("partotherperson"));
		assertEquals("13800000002", view.getModel().getValue("partotherphone"));
		view.<Control>getControl("partaperson").click();
		// Closing the list without a pick leaves the person empty.
		view.child.close(null);
		assertNull(view.getModel().getValue("partaperson"));
	}

	@Test
	void signSaveReturnsOkAndCancelClosesWithoutAsking() {
		FormView saved = open("pmct_contsign", "contractId", 1L);
		saved.getModel().setValue("signaddress", "上海");
		saved.invokeOperation("save");
		// Save persists the entered address before closing with okbtn.
		assertEquals("上海", loadSingle(saved.getModel().getDataEntity().getPkValue(), "pmct_contsign").get("signaddress"));
		assertEquals("okbtn", saved.returnData);
		assertTrue(saved.closed);
		FormView cancelled = open("pmct_contsign", "contractId", 1L);
		cancelled.getModel().setValue("signaddress", "上海");
		// Cancel closes at once even with unsaved edits and raises no confirm message.
		cancelled.invokeOperation("docancel");
		assertTrue(cancelled.closed);
		assertNull(cancelled.confirmMessage);
	}

	private static FormView claimOf(Long... invoiceIds) {
		return open("pmct_claiminvoice", "invoiceIds", Arrays.asList(invoiceIds));
	}

	private static FormView claim(String sellerParam) {
		// Overwrites parameter record 1, so each call sets the seller-check mode for org 3.
		put("pmbs_sysparam", 1L, "param", "invoicesellerparam", "app", "pmct", "org", 3L, "value", sellerParam);
		FormView view = claimOf(1L, 2L);
		// Both rows get contract 1. Row 0 gets supplier 1 and used amount 100; row 1 gets supplier
		// 2 and 200. Supplier 1 (T1) matches partner 1 on invoice 1; supplier 2 (T2) does not
		// match partner 2 (T9) on invoice 2.
		for (int row = 0; row < 2; row++) {
			view.edit("contract", 1L, row);
			view.edit("supplier", row + 1L, row);
			view.edit("totaluseamt", new BigDecimal(100 * row + 100), row);
		}
		return view;
	}

	@Test
	void claimRowsComeFromThePassedInvoices() {
		// Row 0 carries invoice 2's figures: 200, 26, 226 and currency 1. Id 9 has no seeded
		// invoice.
		DynamicObject row = claimOf(2L, 9L).getModel().getEntryEntity("claimentry").get(0);
		assertEquals(Arrays.asList(2L, new BigDecimal(200), new BigDecimal(26), new BigDecimal(226), 1L),
				Arrays.asList(pk(row.get("invoice")), row.get("amount"), row.get("taxofamt"), row.get("totalamount"), pk(row.get("currency"))));
	}

	@Test
	void claimListsAreLimitedAndDetailOpensTheInvoice() {
		FormView view = claimOf(1L, 2L);
		// Only contract 1 is offered. With no contract on the row, all three suppliers are
		// offered.
		assertEquals(Arrays.asList(1L), offered(view, "contract", 0));
		assertEquals(Arrays.asList(1L, 2L, 3L), offered(view, "supplier", 0));
		view.child.close(null);
		view.edit("contract", 1L, 0);
		// Each row's supplier list follows its own contract: contract 1 gives suppliers 1 and 2,
		// and contract 2 gives supplier 3.
		assertEquals(Arrays.asList(1L, 2L), offered(view, "supplier", 0));
		view.edit("contract", 2L, 1);
		assertEquals(Arrays.asList(3L), offered(view, "supplier", 1));
		assertEquals(Arrays.asList(1L, 2L), offered(view, "supplier", 0));
		// The detail of row 1 opens invoice 2.
		view.<BasedataEdit>getControl("invoice").viewDetail(1);
		assertEquals(Arrays.asList("pmct_ininvoice", 2L), Arrays.asList(view.child.getFormShowParameter().getFormId(), view.child.getFormShowParameter().getPkId()));
	}

	@Test
	void claimUsedAmountIsCappedByTheTotal() {
		FormView view = claimOf(1L, 2L);
		// 113 equals invoice 1's total and is kept; 114 exceeds it, so the amount is reset to zero
		// and exactly one tip is added.
		view.edit("totaluseamt", new BigDecimal(113), 0);
		assertEquals(new BigDecimal(113), view.getModel().getValue("totaluseamt", 0));
		view.edit("totaluseamt", new BigDecimal(114), 0);
		assertEquals(BigDecimal.ZERO, view.getModel().getValue("totaluseamt", 0));
		assertEquals(1, view.notifications.size());
		// After the rows are selected, setting 300 on row 1 through the model, beyond invoice 2's
		// 226, is also reset to zero.
		view.<EntryGrid>getControl("claimentry").selectRows();
		view.getModel().setValue("totaluseamt", new BigDecimal(300), 1);
		assertEquals(BigDecimal.ZERO, view.getModel().getValue("totaluseamt", 1));
	}

	@Test
	void batchPaddingCopiesTheSelectedContract() {
		FormView view = claimOf(1L, 2L);
		view.invokeOperation("batchpadding");
		// With no contract on any row, batch padding only shows a tip.
		assertEquals(Arrays.asList("tip: 请选择要执行的数据。"), view.notifications);
		// The contract set on row 1 is copied to row 0.
		view.edit("contract", 1L, 1);
		view.invokeOperation("batchpadding");
		assertEquals(1L, pk(view.getModel().getValue("contract", 0)));
	}

	@Test
	void claimChecksSellersByTheParameter() {
		// In strict mode the row-2 mismatch is reported as an error naming the row, and invoice 2
		// stays unclaimed.
		FormView strict = claim("strictctrl");
		strict.invokeOperation("confirm");
		assertEquals(Arrays.asList("error: 第2行：供应商和发票销方的名称/纳税识别号不一致。"), strict.notifications);
		assertNull(loadSingle(2L, "pmct_ininvoice").get("isclaimed"));
		// In remind mode, No keeps the form open, a second confirm asks again, and Yes proceeds
		// and closes the form.
		FormView remind = claim("remindctrl");
		remind.invokeOperation("confirm");
		remind.answer(MessageBoxResult.No);
		assertFalse(remind.closed);
		remind.invokeOperation("confirm");
		remind.answer(MessageBoxResult.Yes);
		assertTrue(remind.closed);
		// unctrl and an unset parameter both let invoice 2 be claimed; seed resets the data
		// between the two runs.
		for (String param : new String[] {"unctrl", null}) {
			seed();
			claim(param).invokeOperation("confirm");
			assertEquals(true, loadSingle(2L, "pmct_ininvoice").get("isclaimed"));
		}
		// Renaming partner 1 makes row 1 mismatch by name as well, so strict mode reports both
		// rows in one message separated by a line break.
		loadSingle(1L, "bd_bizpartner").set("name", "甲建设集团");
		FormView both = claim("strictctrl");
		both.invokeOperation("confirm");
		assertTrue(both.notifications.get(0).startsWith("error: 第1行") && both.notifications.get(0).contains("\r\n第2行"));
	}

	@Test
	void claimWritesInvoicesAndContractAmount() {
		// Invoice 2 gets contract 1, party B 2 and the claimed flag, with 200 used and 26 of 226
		// left; the contract total is 100 + 200 = 300.
		claim("unctrl").invokeOperation("confirm");
		DynamicObject invoice = loadSingle(2L, "pmct_ininvoice");
		assertEquals(Arrays.asList(1L, 2L, true, new BigDecimal(200), new BigDecimal(26)), Arrays.asList(pk(invoice.get("contract")),
				pk(invoice.get("contpartb")), invoice.get("isclaimed"), invoice.get("totaluseamt"), invoice.get("availableamt")));
		assertEquals(new BigDecimal(300), loadSingle(1L, "pmct_outcontract").get("invoiceamount"));
		// Claiming invoice 1 again at 50 replaces its row on the contract, giving 50 + 200 = 250.
		FormView again = claimOf(1L, 2L);
		again.edit("contract", 1L, 0);
		again.edit("totaluseamt", new BigDecimal(50), 0);
		again.invokeOperation("confirm");
		assertEquals(new BigDecimal(250), loadSingle(1L, "pmct_outcontract").get("invoiceamount"));
	}

	@Test
	void importCompanyDefaultsAndListFollowsPermissions() {
		FormView view = open("pmct_ininvoiceimport");
		// The company defaults to org 2, the company above department 3.
		assertEquals(2L, pk(view.getModel().getValue("accountorg")));
		// The list covers org 3, where the user holds the grant, and its ancestors 1 and 2.
		assertEquals(Arrays.asList(1L, 2L, 3L), offered(view, "accountorg", -1));
		put("bos_org", 5L, "name", "独立部门");
		// Moving the only grant to org 5, which has no structure rows, empties the list.
		put("perm_userperm", 1L, "user", 1L, "org", 5L, "app", "pmct", "entity", "pmct_ininvoice", "permitem", 7L);
		assertEquals(Arrays.asList(), offered(view, "accountorg", -1));
		// After the grant is given to user 2, the list is still empty.
		put("perm_userperm", 1L, "user", 2L);
		assertEquals(Arrays.asList(), offered(view, "accountorg", -1));
	}

	private static FormView importPage(String invoiceInterface) {
		// Overwrites parameter record 2 to choose the interface for org 3 before the form opens.
		put("pmbs_sysparam", 2L, "param", "invoiceinterface", "app", "pmct", "org", 3L, "value", invoiceInterface);
		FormView view = open("pmct_ininvoiceimport");
		view.invokeOperation("importinvoice");
		return view;
	}

	@Test
	void importOpensThePageOfTheInterface() {
		// aws opens pmbs_invoicecloudpage. invoicecloud opens rim_fpzs_main with the company's
		// name and tax number, and caches the company id as the string "2".
		assertEquals("pmbs_invoicecloudpage", importPage("aws").child.getFormShowParameter().getFormId());
		FormView cloud = importPage("invoicecloud");
		assertEquals("rim_fpzs_main", cloud.child.getFormShowParameter().getFormId());
		assertEquals("[{name=华东公司, taxNo=91310000MA1}]", String.valueOf(cloud.child.getFormShowParameter().getCustomParam("companyInfo")));
		assertEquals("2", cloud.getPageCache().get("companyid"));
	}

	@Test
	void importPoolsAuditsAndWritesBackTheInvoices() {
		FormView view = importPage("invoicecloud");
		// Invoice S2 is pooled with status C, 226 available, seller partner 2 via T9 and org 2. It
		// gets one rim_billlink row, a success tip is shown and the form closes.
		view.child.close(INVOICES);
		DynamicObject bill = loadSingle("pmct_ininvoice", "", new QFilter[] {new QFilter("serialno", "=", "S2")});
		assertEquals(Arrays.asList("C", new BigDecimal(226), 2L, 2L), Arrays.asList(bill.get("billstatus"), bill.get("availableamt"), pk(bill.get("seller")), pk(bill.get("org"))));
		assertEquals(1, load("rim_billlink", "", new QFilter[] {new QFilter("serialNo", "=", "S2")}).length);
		assertEquals(Arrays.asList("success: 发票导入成功。"), view.notifications);
		assertTrue(view.closed);
	}

	@Test
	void importFailures() {
		// Closing the page with no data fails with a business exception.
		assertThrows(KDBizException.class, () -> importPage("aws").child.close(null));
		FormView duplicate = importPage("aws");
		// Changing 0004 to 0001 collides with seeded invoice 1. A tip names 0001 and only the
		// other invoice is pooled, leaving 3 invoices in all.
		duplicate.child.close(INVOICES.replace("0004", "0001"));
		assertTrue(duplicate.notifications.get(0).contains("号码0001"));
		assertEquals(3, load("pmct_ininvoice", "", new QFilter[0]).length);
		// A returned invoice without serialNo is refused with a message ending in "serialNo is
		// missing".
		KDBizException refused = assertThrows(KDBizException.class, () -> importPage("aws").child.close(INVOICES.replace("\"serialNo\":\"S2\",", "")));
		assertTrue(refused.getMessage().endsWith("serialNo is missing"));
	}
}
