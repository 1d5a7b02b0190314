/* Small working replacement for the invoice-cloud service: save links each of its invoices
 * (by serial number) to a bill of this project, kept as rim_billlink records in the store. */
package invoicecloud;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FpzsService {
    private long nextId;

    public JSONObject save(Map<String, Object> request) {
        JSONObject result = new JSONObject();
        List<Map<String, Object>> invoices = (List<Map<String, Object>>) request.get("invoiceData");
        for (String key : new String[] {"billId", "billNo", "billType"}) {
            if (request.get(key) == null) {
                return fail(result, "1001", key + " is missing");
            }
        }
        if (invoices == null || invoices.stream().anyMatch(i -> i.get("serialNo") == null)) {
            return fail(result, "1002", "serialNo is missing");
        }
        for (Map<String, Object> invoice : invoices) {
            BusinessDataServiceHelper.put("rim_billlink", ++nextId, "billId", request.get("billId"),
                    "billNo", request.get("billNo"), "billType", request.get("billType"),
                    "serialNo", invoice.get("serialNo"));
        }
        result.put("errcode", "0000");
        return result;
    }

    private static JSONObject fail(JSONObject result, String code, String description) {
        result.put("errcode", code);
        result.put("description", description);
        return result;
    }
}
