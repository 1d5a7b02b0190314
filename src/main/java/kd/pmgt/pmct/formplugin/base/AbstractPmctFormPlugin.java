package kd.pmgt.pmct.formplugin.base;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 合同管理动态表单插件基类
 */
public class AbstractPmctFormPlugin extends AbstractFormPlugin {
}
