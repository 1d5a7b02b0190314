package kd.pmgt.pmct.formplugin.base;

import kd.bos.bill.AbstractBillPlugIn;

/**
 * 合同管理单据插件基类
 */
public class AbstractPmctBillPlugin extends AbstractBillPlugIn {
}
