/*
 * Answers permission questions from perm_permitem, perm_userperm and bos_org_structure records.
 * getPermContractFilter and getAllPermOrgsByPermItem both reduce matching grant records to a
 * distinct list of organization ids through permOrgs; they differ only in which grant fields they
 * match. getAllSubOrgUnitsByPattern expands organizations downward through the structure records.
 * getPermObj and getPatternIdByParam each read a single record.
 */
package kd.pmgt.pmbs.common.utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 项目权限：权限项为 perm_permitem 记录（entity、operation、name），用户在组织上的授权为 perm_userperm
 * 记录（user、org、app、entity、permitem），组织视图为 bos_org_structure 记录
 */
public class ProjectPermissionHelper {

	/**
	 * 当前用户可见的合同：合同的组织须是用户在该实体上有权限的组织；isAll 为false且传入了组织范围时，
	 * 只取其中的组织；传入项目时只取该项目的合同
	 */
	public static QFilter getPermContractFilter(List<Long> orgList, boolean isAll, DynamicObject project,
			String entity, String propKey) {
		// Matches grants of the current user on the entity only; app and permission item are not
		// checked here.
		List<Long> orgs = permOrgs(new QFilter("user", "=", RequestContext.get().getCurrUserId())
				.and(new QFilter("entity", "=", entity)));
		// The caller's list narrows the result only when isAll is false and the list is not empty.
		// For example, granted orgs [3, 5] with orgList [5] give [5].
		if (!isAll && !orgList.isEmpty()) {
			orgs.retainAll(orgList);
		}
		QFilter filter = new QFilter("org", "in", orgs);
		if (project != null) {
			filter.and(new QFilter("project", "=", project.getPkValue()));
		}
		return filter;
	}

	/**
	 * 实体某操作的权限项，含其id；没有时为空
	 */
	public static Map<String, Object> getPermObj(String entity, String operation) {
		// Returns an empty map rather than null when no item matches, so callers check for the id
		// key.
		Map<String, Object> permItem = new HashMap<>(4);
		QFilter filter = new QFilter("entity", "=", entity).and(new QFilter("operation", "=", operation));
		// Only the first matching item is read.
		DynamicObject item = BusinessDataServiceHelper.loadSingle("perm_permitem", "id,name", new QFilter[] {filter});
		if (item != null) {
			permItem.put("id", item.getPkValue());
			permItem.put("name", item.getString("name"));
		}
		return permItem;
	}

	/**
	 * 用户在应用的实体上拥有该权限项的组织（授权组织的类型由调用方给出，授权记录只有一种）
	 */
	public static List<Long> getAllPermOrgsByPermItem(String orgType, String userId, String appId, String entity,
			String permItemId) {
		// All four grant fields must match, so a grant for another app or permission item does not
		// count.
		return permOrgs(new QFilter("user", "=", userId).and(new QFilter("app", "=", appId))
				.and(new QFilter("entity", "=", entity)).and(new QFilter("permitem", "=", permItemId)));
	}

	/**
	 * Collects the org of each matching grant, keeping first-seen order and dropping repeats with
	 * a linear contains check.
	 */
	private static List<Long> permOrgs(QFilter filter) {
		List<Long> orgs = new ArrayList<>();
		for (DynamicObject perm : BusinessDataServiceHelper.load("perm_userperm", "org", new QFilter[] {filter})) {
			Long org = Long.valueOf(perm.getString("org"));
			if (!orgs.contains(org)) {
				orgs.add(org);
			}
		}
		return orgs;
	}

	/**
	 * 组织的视图方案：组织记录上以参数名保存的值
	 */
	public static String getPatternIdByParam(long orgId, String key) {
		DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, "bos_org");
		// Null when the organization does not exist; otherwise whatever the record holds under the
		// given key.
		return org == null ? null : org.getString(key);
	}

	/**
	 * 这些组织及其在该方案、该视图中的全部下级组织
	 */
	public static List<Long> getAllSubOrgUnitsByPattern(String pattern, List<Long> orgIds, String viewType) {
		List<Long> orgs = new ArrayList<>();
		// Breadth-first search over a queue seeded with the given ids. Each organization is added
		// once, and only then are its children in this view and pattern queued, so repeated or
		// cyclic links are skipped.
		Deque<Long> todo = new ArrayDeque<>(orgIds);
		while (!todo.isEmpty()) {
			Long orgId = todo.poll();
			if (!orgs.contains(orgId)) {
				orgs.add(orgId);
				QFilter below = new QFilter("parent", "=", orgId).and(new QFilter("view", "=", viewType))
						.and(new QFilter("pattern", "=", pattern));
				for (DynamicObject node : BusinessDataServiceHelper.load("bos_org_structure", "org",
						new QFilter[] {below})) {
					todo.add(Long.valueOf(node.getString("org")));
				}
			}
		}
		return orgs;
	}
}
