/* Stand-in for the form platform: a basedata field; its F7 is a list page of its entity, opened
 * after the BeforeF7Select listeners ran on it, and a pick sets the field. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;

public class BasedataEdit extends Control {
    private final String entity;
    private final List<BeforeF7SelectListener> selectListeners = new ArrayList<>();
    private final List<BeforeF7ViewDetailListener> detailListeners = new ArrayList<>();

    public BasedataEdit(FormView view, String key, String entity) {
        super(view, key);
        this.entity = entity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        selectListeners.add(listener);
    }

    public void addBeforeF7ViewDetailListener(BeforeF7ViewDetailListener listener) {
        detailListeners.add(listener);
    }

    /** The user opens the F7 of this field (in an entry, on that row). */
    public FormView showF7(int row) {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this::getKey, ShowFormHelper.createShowListForm(entity, false), row);
        selectListeners.forEach(listener -> listener.beforeF7Select(event));
        view.showForm(event.getFormShowParameter());
        view.child.onClosed(data -> {
            if (data != null) {
                view.getModel().setValue(getKey(), ((ListSelectedRowCollection) data).get(0).getPrimaryKeyValue(), row);
            }
        });
        return view.child;
    }

    /** The user opens the detail of this field's value. */
    public void viewDetail(int row) {
        DynamicObject value = (DynamicObject) view.getModel().getValue(getKey(), row);
        BeforeF7ViewDetailEvent event = new BeforeF7ViewDetailEvent(value.getPkValue());
        detailListeners.forEach(listener -> listener.beforeF7ViewDetail(event));
        if (!event.isCancel()) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(entity);
            parameter.setPkId(event.getPkId());
            view.showForm(parameter);
        }
    }
}
