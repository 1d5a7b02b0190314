/*
 * Walks up the bos_org_structure records of one view to collect each given organization plus all
 * of its ancestors.
 */
package kd.pmgt.pmbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 组织树：组织视图中的上下级保存为 bos_org_structure 记录（org、parent、view、pattern）
 */
public class OrgTreeUtils {

	/**
	 * 这些组织及其在该视图中的全部上级组织
	 */
	public static List<Long> getParentByOrgIds(List<Long> orgIds, String viewType) {
		List<Long> orgs = new ArrayList<>();
		for (Long orgId : orgIds) {
			Long id = orgId;
			// The contains check stops a walk at any organization already collected, so shared
			// ancestors are read once and a cycle cannot loop. For example, with the example data
			// in view 10, org 3 gives 3, 2, 1; org 4 then adds 4 and stops at 1.
			while (id != null && !orgs.contains(id)) {
				orgs.add(id);
				QFilter filter = new QFilter("org", "=", id).and(new QFilter("view", "=", viewType));
				DynamicObject node = BusinessDataServiceHelper.loadSingle("bos_org_structure", "parent",
						new QFilter[] {filter});
				// A missing structure record or an empty parent ends the chain.
				id = node == null || node.get("parent") == null ? null : Long.valueOf(node.getString("parent"));
			}
		}
		return orgs;
	}
}
