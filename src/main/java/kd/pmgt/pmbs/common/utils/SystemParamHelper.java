/*
 * Looks up one parameter value for an app and organization in pmbs_sysparam records.
 */
package kd.pmgt.pmbs.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 系统参数：管理员按应用和组织设置的参数保存为 pmbs_sysparam 记录（param、app、org、value）
 */
public class SystemParamHelper {

	/**
	 * 取组织在应用下的系统参数值，未设置时返回null
	 */
	public static Object getSystemParameter(String key, String appId, long orgId) {
		// All three keys must match exactly, with no fallback to a parent organization. A value
		// set on org 3 is not found when asking for org 2.
		QFilter filter = new QFilter("param", "=", key).and(new QFilter("app", "=", appId))
				.and(new QFilter("org", "=", orgId));
		DynamicObject param = BusinessDataServiceHelper.loadSingle("pmbs_sysparam", "value", new QFilter[] {filter});
		return param == null ? null : param.get("value");
	}
}
