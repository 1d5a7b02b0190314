/* Stand-in for the form platform: what a page is opened with. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class FormShowParameter {
    private String formId;
    private String appId;
    private Object pkId;
    private Map<String, Object> customParams = new HashMap<>();
    private CloseCallBack closeCallBack;
    /**
     * The show type and inline size set on this style change nothing here, while the platform
     * opens the page as they ask, for example as a modal dialog.
     */
    private final OpenStyle openStyle = new OpenStyle();

    public static FormShowParameter createFormShowParameter(Map<String, Object> data) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) data.get("formId"));
        return parameter;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }
}
