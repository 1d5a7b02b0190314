/*
 * Lists the three contract states, each with the lower-case string that getValue returns for
 * storing and comparing.
 */
package kd.pmgt.pmbs.common.enums;

/**
 * 合同状态：合同记录的状态字段保存其值
 */
public enum ContractStatusEnum {
    REGISTERED("registered"),
    RUNNING("running"),
    CLOSED("closed");

    private final String value;

    ContractStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
