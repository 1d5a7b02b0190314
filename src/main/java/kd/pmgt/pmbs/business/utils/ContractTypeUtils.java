/*
 * Finds the body templates a contract type offers. It loads the pmct_contracttype record and
 * collects the template ids from its conttemplate multi-select rows. It then loads the
 * pmct_conttemplate records that are both among those ids and match the caller's filter.
 */
package kd.pmgt.pmbs.business.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 合同类型工具类
 */
public class ContractTypeUtils {

	/**
	 * 合同类型（pmct_contracttype）的正文模板多选字段 conttemplate 所关联的模板中，满足过滤条件的模板id；
	 * 合同类型为空或不存在时返回空集合
	 */
	public static Set<Object> getContTplList(Object contTypeId, QFilter filter) {
		Set<Object> tplIds = new HashSet<>();
		// A null id skips the load, so a null or unknown contract type returns the empty set.
		DynamicObject contType = contTypeId == null ? null
				: BusinessDataServiceHelper.loadSingle(contTypeId, "pmct_contracttype");
		if (contType == null) {
			return tplIds;
		}
		List<Object> linkedIds = new ArrayList<>();
		for (DynamicObject link : contType.getDynamicObjectCollection("conttemplate")) {
			linkedIds.add(link.getDynamicObject("fbasedataid").getPkValue());
		}
		QFilter linkedFilter = new QFilter("id", "in", linkedIds);
		// Both filters apply together. For example, type 1 links templates 1, 2 and 3, and a
		// filter on template type A leaves 1 and 2.
		for (DynamicObject tpl : BusinessDataServiceHelper.load("pmct_conttemplate", "id",
				new QFilter[] {linkedFilter, filter})) {
			tplIds.add(tpl.getPkValue());
		}
		return tplIds;
	}
}
