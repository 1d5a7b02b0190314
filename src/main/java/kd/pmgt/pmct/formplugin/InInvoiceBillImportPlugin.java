/*
 * Lets the user pick an accounting company and import invoices into the invoice pool. On load the
 * company defaults from the current org. The company picker is limited to companies reached from
 * orgs where the user holds import permission. The import operation stores the company id and the
 * configured invoice interface in the page cache and opens one of two modal pages. When that page
 * closes, the cached values and the returned data are parsed into invoices, which are checked,
 * synced into the pool, submitted and audited, written back to the invoice service, and then the
 * view closes.
 */
package kd.pmgt.pmct.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.pmgt.pmbs.business.helper.InvoiceImportHelper;
import kd.pmgt.pmbs.business.invoicecloud.InvoiceVO;
import kd.pmgt.pmbs.common.enums.InvoiceInterfaceEnum;
import kd.pmgt.pmbs.common.utils.OrgTreeUtils;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;
import kd.pmgt.pmbs.common.utils.SystemParamHelper;

/**
 * @Description 发票导入单据界面插件
 */
public class InInvoiceBillImportPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * Page-cache key and system parameter name for the configured invoice interface; it is also
     * the key under which the interface is passed to the parser.
     */
    private static final String INVOICE_INTERFACE = "invoiceinterface";
    /**
     * Page-cache key for the chosen company's primary key as a string. It is set in
     * beforeDoOperation and read by both page openers, the close callback and processInvoiceVO.
     */
    private static final String CompanyId = "companyid";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置发票采集核算公司默认值
        long orgId = RequestContext.get().getOrgId();
        // The default is set only when a non-null id comes back, so a user whose org resolves to
        // no company starts with an empty field.
        Map<String, Object> mapOrg = OrgUnitServiceHelper.getCompanyByOrg(orgId,
                Boolean.FALSE, Boolean.TRUE);
        if (mapOrg != null && !mapOrg.isEmpty() && mapOrg.get("id") != null) {
            this.getModel().setValue("accountorg", mapOrg.get("id"));
        }

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit accountOrg = this.getControl("accountorg");
        // Without this registration beforeF7Select is never called for the accountorg picker.
        accountOrg.addBeforeF7SelectListener(this);
    }


    /**
     * 重新组织发票导入时选择的核算公司的过滤：
     * 取当前用户具有发票导入权限的组织所属的核算公司，再按组织视图取其下级及上级组织作为可选范围，
     * 无可选组织时过滤为空。
     */

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Only accountorg is filtered here; other pickers keep their default filters.
        String key = event.getProperty().getName();
        if ("accountorg".equals(key)) {
            ListShowParameter param = (ListShowParameter) event.getFormShowParameter();
            List<QFilter> qFilters = param.getListFilterParameter().getQFilters();
            // Looks up the permission item of the importinvoice operation on pmct_ininvoice; its
            // id is passed on as a string.
            Map<String, Object> permItem = ProjectPermissionHelper.getPermObj("pmct_ininvoice", "importinvoice");
            List<Long> hasPermOrgUnits = ProjectPermissionHelper.getAllPermOrgsByPermItem("15",
                    String.valueOf(RequestContext.get().getCurrUserId()),
                    this.getView().getFormShowParameter().getAppId(), "pmct_ininvoice",
                    String.valueOf(permItem.get("id")));
            // Each of the three fallback branches adds the same id filter, so the picker is not
            // left unfiltered when the permission chain yields nothing.
            if (hasPermOrgUnits.size() == 0) {
                //增加兜底逻辑
                qFilters.add(new QFilter("id", "=", 0L));
            } else {
                // Maps each permitted org to its company; orgs without a company are skipped and
                // repeated companies are kept as returned.
                List<Long> accountPermOrgs = new ArrayList<>(16);
                hasPermOrgUnits.forEach(orgId -> {
                    Map<String, Object> mapOrg = OrgUnitServiceHelper.getCompanyByOrg(orgId,
                            Boolean.FALSE, Boolean.TRUE);
                    if (mapOrg != null && !mapOrg.isEmpty() && mapOrg.get("id") != null) {
                        accountPermOrgs.add(Long.parseLong(mapOrg.get("id").toString()));
                    }
                });
                if (accountPermOrgs.size() > 0) {
                    // The view pattern is taken from the current org, not from the permitted orgs.
                    String pattern = ProjectPermissionHelper.getPatternIdByParam(RequestContext.get().getOrgId(),
                            "orgseparate");
                    List<Long> accountOrgs = ProjectPermissionHelper.getAllSubOrgUnitsByPattern(
                            pattern, accountPermOrgs, "10");
                    if (accountOrgs.size() == 0) {
                        //增加兜底逻辑
                        qFilters.add(new QFilter("id", "=", 0L));
                    } else {
                        // Adds the parents of the collected orgs; if this returns an empty list no
                        // filter is added in this branch.
                        List<Long> allOrgIds = OrgTreeUtils.getParentByOrgIds(accountOrgs, "10");
                        if (allOrgIds.size() > 0) {
                            qFilters.add(new QFilter("id", "in", allOrgIds));
                        }
                    }
                } else {
                    //增加兜底逻辑
                    qFilters.add(new QFilter("id", "=", 0L));
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = ((FormOperate) args.getSource());
        String operateKey = operate.getOperateKey();
        if ("importinvoice".equals(operateKey)) {
            // With no company chosen the handler returns without opening a page and without
            // cancelling the operation.
            DynamicObject accountOrg = (DynamicObject) this.getModel().getValue("accountorg");
            if (accountOrg == null) {
                return;
            }
            // Cached because the modal page and the close callback run in later requests and read
            // the company back from here.
            this.getPageCache().put(CompanyId, accountOrg.getPkValue().toString());

            long orgId = RequestContext.get().getOrgId();
            String invoiceInterface = SystemParamHelper.getSystemParameter(INVOICE_INTERFACE, "pmct",
                    orgId).toString();
            this.getPageCache().put(INVOICE_INTERFACE, invoiceInterface);
            // Any value other than the AWS value goes to the invoice-cloud page.
            if (InvoiceInterfaceEnum.AWS.getValue().equals(invoiceInterface)) {
                openAWSInvoicePage();
            } else {
                openInvoiceCloudPage();
            }
        }
    }

    // 打开AWS发票导入页面
    private void openAWSInvoicePage() {
        // The same map builds the show parameter and is also set as its custom params.
        Map<String, Object> data = new HashMap<>(10);
        data.put("formId", "pmbs_invoicecloudpage");
        data.put("companyId", this.getPageCache().get(CompanyId));
        data.put("billNo", '0');
        data.put("billId", "0");

        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(data);
        StyleCss css = new StyleCss();
        css.setHeight("600px");
        css.setWidth("968px");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        // closedCallBack does not check the action id, so both pages end in the same processing
        // path.
        showParameter.setCloseCallBack(new CloseCallBack(this, "pmbs_invoicecloudpage"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParams(data);
        this.getView().showForm(showParameter);
    }

    // 打开发票云识别页面
    private void openInvoiceCloudPage() {
        FormShowParameter param = new FormShowParameter();
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("billType", "pmct_ininvoice");
        customParams.put("entityId", "pmct_ininvoice");
        customParams.put("orgId", this.getPageCache().get(CompanyId));
        // 传入公司名称和税号
        if (StringUtils.isNotBlank(this.getPageCache().get(CompanyId))) {
            DynamicObject org = BusinessDataServiceHelper.loadSingle(this.getPageCache().get(CompanyId), "bos_org");
            if (org != null) {
                List<Map> companyInfo = new ArrayList<>(16);
                Map<String, Object> map = new HashMap<>();
                map.put("name", org.getString("name"));
                map.put("taxNo", org.getString("ftaxregnum"));
                companyInfo.add(map);
                customParams.put("companyInfo", companyInfo);
            }
        }
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setFormId("rim_fpzs_main");
        CloseCallBack closeCallBack = new CloseCallBack(this, "rim_fpzs_main");
        param.setCloseCallBack(closeCallBack);
        this.getView().showForm(param);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent callBackEvent) {
        super.closedCallBack(callBackEvent);
        Object returnData = callBackEvent.getReturnData();
        // Closing the page without returned data raises a business error instead of ending
        // quietly.
        if (returnData == null) {
            throw new KDBizException(ResManager.loadKDString("导入失败，发票云返回的数据为空。",
                    "InInvoiceBillImportPlugin_0", "pmgt-pmct-formplugin", new Object[0]));
        }

        // The helper receives the cached interface and company together with the raw return data.
        Map<String, Object> paramsMap = new HashMap<>(16);
        paramsMap.put(INVOICE_INTERFACE, this.getPageCache().get(INVOICE_INTERFACE));
        paramsMap.put(CompanyId, this.getPageCache().get(CompanyId));
        paramsMap.put("returnData", returnData);

        // 解析发票云返回数据
        List<InvoiceVO> invoiceVOS = new InvoiceImportHelper().analysisInvoiceData(paramsMap);

        // 后续处理
        processInvoiceVO(invoiceVOS);
    }


    // 校验并导入发票池，提交审核后回写发票云业务单据信息
    public void processInvoiceVO(List<InvoiceVO> list) {
        // An empty parse result ends here with no message, and the view stays open.
        if (list == null || list.isEmpty()) {
            return;
        }

        // 校验可否导入
        List<InvoiceVO> invoiceVOS = new InvoiceImportHelper().checkInvoice(list, this.getView());

        // 校验通过的导入发票池
        DynamicObject[] inInvoices = new InvoiceImportHelper().syncIntoInvoicePool(invoiceVOS,
                this.getPageCache().get(CompanyId));
        // If nothing was synced, no write-back, notification or close takes place.
        if (inInvoices != null && inInvoices.length > 0) {
            // 批量提交审核发票池
            new InvoiceImportHelper().doSubmitAndAuditInvoice(inInvoices);
            // 回写发票云发票的业务单据信息
            for (DynamicObject inInvoice : inInvoices) {
                Map<String, Object> map = new HashMap<>(16);
                // Each synced invoice is reloaded by bill number to get its primary key and serial
                // number for the write-back.
                QFilter qFilter = new QFilter("billno", "=", inInvoice.getString("billno"));
                inInvoice = BusinessDataServiceHelper.loadSingle("pmct_ininvoice",
                        String.join(",", "serialno", "billno"), new QFilter[]{qFilter});
                map.put("billId", inInvoice.getPkValue().toString());
                map.put("billNo", inInvoice.getString("billno"));
                map.put("billType", "pmct_ininvoice");
                map.put("entityId", "pmct_ininvoice");
                map.put("appId", "pmct");
                List<Map<String, Object>> invoiceList = new ArrayList<>(16);
                Map<String, Object> invoiceMap = new HashMap<>(16);
                invoiceMap.put("serialNo", inInvoice.getString("serialno"));
                invoiceList.add(invoiceMap);
                map.put("invoiceData", invoiceList);

                // Calls save of FpzsService through the rim app of imc with one map argument; the
                // result is cast to JSONObject.
                JSONObject result = (JSONObject) DispatchServiceHelper.invokeBizService("imc"
                        , "rim", "FpzsService", "save", new Object[]{map});
                // 回写失败时抛出原因
                if (!"0000".equals(result.getString("errcode"))) {
                    throw new KDBizException(String.format(ResManager.loadKDString("更新发票云发票业务单据信息失败，原因："
                            + "%1$s", "InInvoiceBillImportPlugin_2", "pmgt-pmct-formplugin", new Object[0]),
                            result.getString("description")));
                }
            }
            this.getView().showSuccessNotification(ResManager.loadKDString("发票导入成功。",
                    "InInvoiceBillImportPlugin_1", "pmgt-pmct-formplugin", new Object[0]));
            // The view is closed only after every write-back has returned "0000".
            this.getView().close();
        }
    }


}
