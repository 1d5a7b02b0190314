/* Stand-in for the form platform: whom a confirm box tells when it is answered. */
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class ConfirmCallBackListener {
    private final AbstractFormPlugin plugin;
    private final String callBackId;

    public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
        this.plugin = plugin;
        this.callBackId = callBackId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }
}
