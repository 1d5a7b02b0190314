/* Stand-in for the form platform: the user's answer to a confirm box. */
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No, Cancel;

    public int getValue() {
        return ordinal();
    }
}
