/* Stand-in for the form platform: the data of an open form. setValue loads a basedata value given
 * as a key from its entity and fires propertyChanged unless inside beginInit/endInit. */
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel {
    private final DynamicObject data;
    private final AbstractFormPlugin plugin;
    private boolean init;
    private boolean dataChanged;

    public DataModel(DynamicObject data, AbstractFormPlugin plugin) {
        this.data = data;
        this.plugin = plugin;
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    public DynamicObjectCollection getEntryEntity(String key) {
        return data.getDynamicObjectCollection(key);
    }

    /** The entry that holds the field, or null for a field of the header. */
    public String entryOf(String field) {
        return data.getDynamicObjectType().entries.entrySet().stream()
                .filter(entry -> entry.getValue().props.containsKey(field))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    private DynamicObject owner(String field, int row) {
        String entry = entryOf(field);
        return entry == null ? data : getEntryEntity(entry).get(row);
    }

    public Object getValue(String key) {
        return data.get(key);
    }

    public Object getValue(String key, int row) {
        return owner(key, row).get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        DynamicObject owner = owner(key, row);
        String entity = owner.getDynamicObjectType().basedataEntity(key);
        if (entity != null && value != null && !(value instanceof DynamicObject)) {
            value = BusinessDataServiceHelper.loadSingle(value, entity);
        }
        owner.set(key, value);
        if (!init) {
            dataChanged = true;
            // The change carries only its row, while the platform's ChangeData also gives the old
            // and new values, so plug-ins cannot read those values here.
            plugin.propertyChanged(new PropertyChangedArgs(() -> key, new ChangeData(row)));
        }
    }

    public void beginInit() {
        init = true;
    }

    public void endInit() {
        init = false;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
