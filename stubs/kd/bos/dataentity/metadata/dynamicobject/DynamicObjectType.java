/* Stand-in for the form platform: an entity or entry type. props maps each field to its type:
 * text, decimal, bool, date, or the entity of a basedata field; entries holds the entry types. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    public final Map<String, String> props = new HashMap<>();
    public final Map<String, DynamicObjectType> entries = new HashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The entity of a basedata field, or null for a plain field. */
    public String basedataEntity(String field) {
        String type = props.get(field);
        return type == null || Arrays.asList("text", "decimal", "bool", "date").contains(type) ? null : type;
    }
}
