/* Stand-in for the form platform: hears BeforeF7ViewDetailEvent. */
package kd.bos.form.field.events;

public interface BeforeF7ViewDetailListener {
    void beforeF7ViewDetail(BeforeF7ViewDetailEvent event);
}
