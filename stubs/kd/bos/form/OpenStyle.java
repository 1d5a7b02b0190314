/* Stand-in for the form platform: how a page opens, which changes nothing here. */
package kd.bos.form;

public class OpenStyle {
    public void setShowType(ShowType showType) {
    }

    public void setInlineStyleCss(StyleCss css) {
    }
}
