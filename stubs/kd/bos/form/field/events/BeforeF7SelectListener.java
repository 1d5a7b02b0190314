/* Stand-in for the form platform: hears BeforeF7SelectEvent. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
