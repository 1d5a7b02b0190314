/*
 * Plain data holder that fastjson fills from one element of the returned invoice array, matching
 * JSON keys to these public field names.
 */
package kd.pmgt.pmbs.business.invoicecloud;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 发票页面返回的一张发票
 */
public class InvoiceVO {
	/** 发票云流水号 */
	public String serialNo;
	/**
	 * Together with invoiceNo, identifies an invoice for the duplicate check and for the bill
	 * number.
	 */
	public String invoiceCode;
	public String invoiceNo;
	public String invoiceType;
	public Date invoiceDate;
	/** 不含税金额 */
	public BigDecimal totalAmount;
	public BigDecimal totalTax;
	/** 价税合计 */
	public BigDecimal totalOfTaxAmount;
	/** 销方纳税识别号 */
	public String salerTaxNo;
}
