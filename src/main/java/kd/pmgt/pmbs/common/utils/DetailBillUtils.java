/*
 * Builds the show parameter for a record's detail view from its form id and primary key, set to
 * open modally. It only returns the parameter; the caller must show it.
 */
package kd.pmgt.pmbs.common.utils;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 单据详情
 */
public class DetailBillUtils {

	/**
	 * 打开指定单据指定主键的详情界面的参数
	 */
	public static FormShowParameter viewDetail(String formId, Object pkId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(formId);
		parameter.setPkId(pkId);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		return parameter;
	}
}
