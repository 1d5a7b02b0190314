/* Stand-in for the form platform: the size of a page, which changes nothing here. */
package kd.bos.form;

public class StyleCss {
    public void setHeight(String height) {
    }

    public void setWidth(String width) {
    }
}
