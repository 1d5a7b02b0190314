/* Stand-in for the form platform: org lookups. The org tree is kept as bos_org_structure records
 * (org, parent, view, pattern); a company is a bos_org record with iscompany true. */
package kd.bos.servicehelper.org;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class OrgUnitServiceHelper {
    /** The first company met walking up from the org (itself included), or null. */
    public static Map<String, Object> getCompanyByOrg(long orgId, boolean includeAdmin, boolean onlyEnabled) {
        Object id = orgId;
        while (id != null) {
            DynamicObject org = BusinessDataServiceHelper.loadSingle(id, "bos_org");
            if (org != null && Boolean.TRUE.equals(org.get("iscompany"))) {
                Map<String, Object> company = new HashMap<>();
                company.put("id", org.getPkValue());
                company.put("name", org.getString("name"));
                return company;
            }
            DynamicObject node = BusinessDataServiceHelper.loadSingle("bos_org_structure", "parent",
                    new QFilter[] {new QFilter("org", "=", id)});
            id = node == null ? null : node.get("parent");
        }
        return null;
    }
}
