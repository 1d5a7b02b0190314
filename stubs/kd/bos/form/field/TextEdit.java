/* Stand-in for the form platform: a text field. */
package kd.bos.form.field;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;

public class TextEdit extends Control {
    public TextEdit(FormView view, String key) {
        super(view, key);
    }
}
