/* Stand-in for the form platform: hears clicks on a control; the source is the control. */
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    void click(EventObject evt);
}
