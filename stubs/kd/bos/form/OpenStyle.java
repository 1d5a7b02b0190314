/* Stand-in for the form platform: how and how large a page opens. */
package kd.bos.form;

public class OpenStyle {
    private ShowType showType;
    private StyleCss inlineStyleCss;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setInlineStyleCss(StyleCss css) {
        this.inlineStyleCss = css;
    }
}
