/*
 * Lets the user pick a body text template in the "bodytpl" field and returns the chosen template's
 * primary key to the parent view. The opener passes custom params: the contract type and template
 * type narrow the F7 list, and "conttempid" names the template currently in use. On the confirm
 * operation, the key is returned at once when nothing was in use or the choice is unchanged.
 * Otherwise the user must first accept that existing body content will be overwritten.
 */
package kd.pmgt.pmct.formplugin.doc;

import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.pmgt.pmbs.business.utils.ContractTypeUtils;
import kd.pmgt.pmct.formplugin.base.AbstractPmctFormPlugin;

/**
 * 选择正文编辑的文本模板
 *
 */
public class SelectBodyTplEditPlugin extends AbstractPmctFormPlugin implements BeforeF7SelectListener{
	/**
	 * 操作标识-确认
	 */
	private static final String OPREATE_CONFIRM = "confirm";


	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is added only when the control exists; without it beforeF7Select never runs
        // and the F7 list is not filtered.
        BasedataEdit bodyTpl = this.getControl("bodytpl");
        if(bodyTpl != null){
        	bodyTpl .addBeforeF7SelectListener(this);
        }
    }
	
    @Override
	public void beforeF7Select(BeforeF7SelectEvent event) {
		String key = event.getProperty().getName();
		if (StringUtils.equals("bodytpl", key)) {
			FormShowParameter formShowParameter = getView().getFormShowParameter();
			// The contract type id is passed to ContractTypeUtils without any check.
			Object contTypeId = formShowParameter.getCustomParam("contracttype");
			String conttemplatetype = (String) formShowParameter.getCustomParam("conttemplatetype");
			QFilter contTemplateTypeFilter = new QFilter("conttemplatetype","=",conttemplatetype);
			Set<Object> contTypeTplIdList = ContractTypeUtils.getContTplList(contTypeId, contTemplateTypeFilter);
			// Only ids in the set linked to the contract type and matching the template type are
			// offered in the F7 list.
			QFilter filter = new QFilter("id", "in", contTypeTplIdList);
			ListShowParameter f7listShowParameter = (ListShowParameter) event.getFormShowParameter();
			// 添加过滤条件
			f7listShowParameter.getListFilterParameter().getQFilters().add(filter);
		}
	}


	@Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
		// Any operation key other than "confirm" falls through and does nothing here.
		switch (operateKey) {
			case OPREATE_CONFIRM:
				afterConfirm();
				break;
			default:
		}
    }

    /**
     * 选择模板界面确认
     */
    private void afterConfirm() {
    	DynamicObject bodyTpl = (DynamicObject) this.getModel().getValue("bodytpl");
    	if (bodyTpl == null) {
    		return;
    	}
    	Object contTempId = this.getView().getFormShowParameter().getCustomParam("conttempid");
    	// With conttempid null, or equal to the selected key, the key is returned and the form
    	// closes with no prompt.
    	if(contTempId == null || bodyTpl.getPkValue().equals(contTempId)){
    		//原模板为空或模板未变化时，跳过确认框
    		this.getView().returnDataToParent(bodyTpl.getPkValue());
    		this.getView().invokeOperation("close");
    	}else{
    		// The callback id "confirm" routes the user's answer back to confirmCallBack.
    		this.getView().showConfirm(ResManager.loadKDString("新模板内容将覆盖现有的正文编辑内容，是否继续？", "SelectBodyTplEditPlugin_0", "pmgt-pmct-formplugin", new Object[0]),
        			MessageBoxOptions.OKCancel, new ConfirmCallBackListener(OPREATE_CONFIRM,this));
    	}
    }
    
    
    /**
	 * 确认框回调监听，根据回调时的操作标识进行二次确认处理
	 *
	 * @param event 确认框事件
	 */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // Only a Yes result returns the key; any other answer leaves the form open with its
        // selection.
        if(StringUtils.equals(OPREATE_CONFIRM,callBackId) 
        		&& event.getResult().equals(MessageBoxResult.Yes)){
        	// The template is read again from the model because the selection is still held there
        	// after the prompt.
        	DynamicObject bodyTpl = (DynamicObject) this.getModel().getValue("bodytpl");
        	this.getView().returnDataToParent(bodyTpl.getPkValue());
            this.getView().invokeOperation("close");
        }
    }
}
