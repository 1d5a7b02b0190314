/*
 * Lists the two allowed values of the invoice-import interface parameter; getValue gives the
 * stored string for each.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 系统参数 invoiceinterface：发票导入所用的接口
 */
public enum InvoiceInterfaceEnum {
    AWS("aws"),
    INVOICECLOUD("invoicecloud");

    private final String value;

    InvoiceInterfaceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
