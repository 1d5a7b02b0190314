/* Stand-in for the form platform: saves records to the store; a new record gets the next id. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    private static long nextId = 100000L;

    public static DynamicObject[] save(DynamicObject[] records) {
        for (DynamicObject record : records) {
            if (record.getPkValue() == null) {
                record.set("id", ++nextId);
            }
            BusinessDataServiceHelper.table(record.getDynamicObjectType().getName())
                    .put(String.valueOf(record.getPkValue()), record);
        }
        return records;
    }

    public static void update(DynamicObject record) {
        save(new DynamicObject[] {record});
    }
}
