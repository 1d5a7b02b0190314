/* Stand-in for the form platform: a control of a form, by its key. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
    protected final FormView view;
    private final String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(FormView view, String key) {
        this.view = view;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The user clicks the control. */
    public void click() {
        clickListeners.forEach(listener -> listener.click(new EventObject(this)));
    }
}
