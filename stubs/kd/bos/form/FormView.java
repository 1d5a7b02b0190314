/* Stand-in for the form platform: an open page. A form with metadata (forms/<formId>.properties)
 * gets its model, controls and plug-in; a list page offers its entity's records that pass its
 * filters; any other page is a plain child. What the user sees is kept in public fields; the
 * methods marked "the user" play the user. */
package kd.bos.form;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class FormView {
    private final FormShowParameter parameter;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private AbstractFormPlugin plugin;
    private DataModel model;
    private ConfirmCallBackListener confirmListener;
    private Consumer<Object> onClosed;
    private List<String> operations;
    public final List<String> notifications = new ArrayList<>();
    public final Map<String, Boolean> visible = new HashMap<>();
    public final Map<String, Boolean> enabled = new HashMap<>();
    public String confirmMessage;
    public FormView child;
    public Object returnData;
    public boolean closed;

    /** The host opens a page. */
    public static FormView open(FormShowParameter parameter) {
        return new FormView(parameter);
    }

    private FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        Properties meta = resource("forms/" + parameter.getFormId());
        if (meta == null) {
            return;
        }
        DynamicObjectType type = new DynamicObjectType(meta.getProperty("entity"));
        for (String key : meta.stringPropertyNames()) {
            if (key.startsWith("entry.")) {
                DynamicObjectType entry = new DynamicObjectType(key.substring(6));
                addFields(entry, meta.getProperty(key));
                type.entries.put(entry.getName(), entry);
                controls.put(entry.getName(), new EntryGrid(this, entry.getName()));
            }
        }
        addFields(type, meta.getProperty("fields", ""));
        for (String key : list(meta, "controls")) {
            controls.put(key, new Control(this, key));
        }
        operations = list(meta, "operations");
        try {
            plugin = (AbstractFormPlugin) Class.forName(meta.getProperty("plugin")).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Object pk = parameter.getPkId();
        model = new DataModel(pk == null ? new DynamicObject(type) : BusinessDataServiceHelper.loadSingle(pk, type.getName()), plugin);
        plugin.setView(this);
        // Only these four plug-in events run as the page opens, while the platform raises more,
        // such as initialize.
        EventObject e = new EventObject(this);
        plugin.registerListener(e);
        if (pk == null) {
            plugin.afterCreateNewData(e);
        }
        plugin.beforeBindData(e);
        plugin.afterBindData(e);
        model.setDataChanged(false);
    }

    private static List<String> list(Properties meta, String key) {
        String value = meta.getProperty(key, "");
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    private void addFields(DynamicObjectType type, String fields) {
        for (String field : fields.isEmpty() ? new String[0] : fields.split(",")) {
            String[] nameAndType = field.split(":");
            type.props.put(nameAndType[0], nameAndType[1]);
            String entity = type.basedataEntity(nameAndType[0]);
            controls.put(nameAndType[0], entity != null ? new BasedataEdit(this, nameAndType[0], entity)
                    : "text".equals(nameAndType[1]) ? new TextEdit(this, nameAndType[0]) : new Control(this, nameAndType[0]));
        }
    }

    /** A properties file of the class path, or null when there is none. */
    public static Properties resource(String name) {
        Properties properties = new Properties();
        try (InputStream in = FormView.class.getResourceAsStream("/" + name + ".properties")) {
            if (in == null) {
                return null;
            }
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public DataModel getModel() {
        return model;
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, options, ConfirmTypes.Default, listener);
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirmMessage = message;
        confirmListener = listener;
    }

    public void showForm(FormShowParameter childParameter) {
        child = new FormView(childParameter);
    }

    /**
     * Does nothing here, while the platform sends the field's current value at that row to the
     * client.
     */
    public void updateView(String key, int row) {
    }

    /** Runs an operation of the form (or close): the plug-in's before event, the platform's own
     * part, the after event. */
    public void invokeOperation(String key) {
        if (!"close".equals(key) && !operations.contains(key)) {
            throw new IllegalArgumentException("no operation " + key);
        }
        FormOperate operate = new FormOperate(key);
        // Nothing here lets beforeDoOperation cancel the operation, which the platform's event
        // allows. The after event always gets a successful result here, while the platform reports
        // failures too.
        plugin.beforeDoOperation(new BeforeDoOperationEventArgs(operate));
        if ("save".equals(key)) {
            SaveServiceHelper.save(new DynamicObject[] {model.getDataEntity()});
            model.setDataChanged(false);
        } else if ("close".equals(key)) {
            close();
        }
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, new OperationResult(true)));
    }

    /** Closes the page; a bill asks first when its data changed, unless its plug-in turned that off. */
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent(plugin instanceof AbstractBillPlugIn);
        if (plugin != null) {
            plugin.beforeClosed(event);
        }
        if (event.isCheckDataChange() && model != null && model.isDataChanged()) {
            showConfirm("The data changed. Close without saving?", MessageBoxOptions.OKCancel, null);
            return;
        }
        closed = true;
        if (onClosed != null) {
            onClosed.accept(returnData);
        }
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    /** What the page that opened this one does when it closes, beside its CloseCallBack. */
    public void onClosed(Consumer<Object> action) {
        onClosed = action;
    }

    /** The user closes a child page with the data it returns. */
    public void close(Object data) {
        returnDataToParent(data);
        close();
    }

    /** The user edits a cell (selecting its row, as a grid does) or, with row -1, a header field. */
    public void edit(String key, Object value, int row) {
        select(key, row);
        model.setValue(key, value, row);
    }

    /** Selects the row of the entry that holds the field; nothing for a field of the header. */
    public void select(String field, int row) {
        String entry = model.entryOf(field);
        if (entry != null) {
            ((EntryGrid) controls.get(entry)).selectRows(row);
        }
    }

    /** The user answers the open confirm box. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        if (listener != null) {
            listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
        }
    }

    /** The records a list page offers. */
    public List<DynamicObject> rows() {
        List<QFilter> filters = ((ListShowParameter) parameter).getListFilterParameter().getQFilters();
        return Arrays.asList(BusinessDataServiceHelper.load(parameter.getFormId(), "", filters.toArray(new QFilter[0])));
    }

    /** The user picks offered rows of a list page by their keys, which closes it. */
    public void pick(Object... pks) {
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        List<DynamicObject> offered = rows();
        for (Object pk : pks) {
            DynamicObject row = offered.stream().filter(r -> String.valueOf(r.getPkValue()).equals(String.valueOf(pk)))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException(pk + " is not offered"));
            picked.add(new ListSelectedRow(row.getPkValue(), row.getString("name")));
        }
        close(picked);
    }
}
