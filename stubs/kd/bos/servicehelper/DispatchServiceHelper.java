/* Stand-in for the form platform: calls a service method registered under
 * cloud/app/service.method. The invoice-cloud replacement is registered here. */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import invoicecloud.FpzsService;

public class DispatchServiceHelper {
    private static final Map<String, Function<Object[], Object>> SERVICES = new HashMap<>();

    static {
        FpzsService fpzs = new FpzsService();
        SERVICES.put("imc/rim/FpzsService.save", args -> fpzs.save((Map<String, Object>) args[0]));
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return SERVICES.get(cloud + "/" + app + "/" + service + "." + method).apply(args);
    }
}
