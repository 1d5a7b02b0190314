/* Stand-in for the form platform: raised before an operation runs; the source is the FormOperate. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.FormOperate;

public class BeforeDoOperationEventArgs extends EventObject {
    public BeforeDoOperationEventArgs(FormOperate operate) {
        super(operate);
    }
}
