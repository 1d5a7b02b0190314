/*
 * Maps each seller-check mode to the string held in the parameter record, which getValue returns
 * so callers can compare it with the stored value.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 系统参数 invoicesellerparam：供应商与发票销方一致性的管控方式（严格管控、提示、不管控）
 */
public enum InvoiceSellerParamEnum {
    STRICTCTRL("strictctrl"),
    REMINDCTRL("remindctrl"),
    UNCTRL("unctrl");

    private final String value;

    InvoiceSellerParamEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
