/* Stand-in for the form platform: how a page opens. */
package kd.bos.form;

public enum ShowType {
    Modal
}
