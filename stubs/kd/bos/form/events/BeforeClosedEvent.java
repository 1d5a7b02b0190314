/* Stand-in for the form platform: raised before a page closes; by default a bill asks first
 * when its data changed. */
package kd.bos.form.events;

public class BeforeClosedEvent {
    private boolean checkDataChange;

    public BeforeClosedEvent(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }

    public boolean isCheckDataChange() {
        return checkDataChange;
    }

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }
}
