/* Stand-in for the form platform: the in-memory store, entity -> id -> record. Entities that
 * share a table (tables.properties) read and write the same records. */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.FormView;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();
    private static final Properties TABLES = FormView.resource("tables");

    public static Map<String, DynamicObject> table(String entity) {
        String name = TABLES.getProperty(entity, entity);
        return STORE.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }

    public static DynamicObject[] load(String entity, String properties, QFilter[] filters) {
        return table(entity).values().stream()
                .filter(record -> Arrays.stream(filters).allMatch(f -> f.test(record)))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return table(entity).get(String.valueOf(pk));
    }

    public static DynamicObject loadSingle(String entity, String properties, QFilter[] filters) {
        DynamicObject[] found = load(entity, properties, filters);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    /** Puts one record into the store, as the host's data would be: field, value, field, value... */
    public static DynamicObject put(String entity, Object id, Object... fieldValues) {
        DynamicObject record = newDynamicObject(entity);
        record.set("id", id);
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        table(entity).put(String.valueOf(id), record);
        return record;
    }

    /** Empties the store. */
    public static void clear() {
        STORE.clear();
    }
}
