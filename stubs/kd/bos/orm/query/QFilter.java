/* Stand-in for the form platform: a filter on records; evaluates "=" and "in", joined by and().
 * "id" is the primary key; a field that holds a record compares by that record's id. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String field;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String field, String cp, Object value) {
        this.field = field;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject record) {
        String actual = key("id".equals(field) ? record.getPkValue() : record.get(field));
        Collection<?> wanted = "in".equals(cp) ? (Collection<?>) value : Collections.singleton(value);
        return wanted.stream().anyMatch(v -> key(v).equals(actual)) && ands.stream().allMatch(f -> f.test(record));
    }

    private static String key(Object v) {
        return String.valueOf(v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
    }
}
