/* Stand-in for the form platform: raised before a page closes; by default the page asks first
 * when its data changed. */
package kd.bos.form.events;

public class BeforeClosedEvent {
    private boolean checkDataChange = true;

    public boolean isCheckDataChange() {
        return checkDataChange;
    }

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }
}
