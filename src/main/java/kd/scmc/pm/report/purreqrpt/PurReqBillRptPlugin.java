/*
 * Drives the filter form of the requirement application report. It registers itself as the F7
 * listener on the org, department, material and project fields, fills a default org and date range
 * on new data, and clears the org-dependent fields when the org changes. It also restricts F7
 * lists to the chosen orgs. verifyQuery stops a query that has no org or dates; beforeQuery then
 * copies the filter values into the custom parameters that PurReqBillRptHandle.getFilters reads.
 */
package kd.scmc.pm.report.purreqrpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;
import kd.scm.pssc.business.helper.OrgHelper;
import kd.scm.pssc.common.utils.DateUtil;
import kd.scm.pssc.report.PurRptHelper;

/**
 * 需求申请单报表界面插件
 * 
 */
public class PurReqBillRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    /**
     * Only delegates to the parent.
     */
    @Override
    public void setMergeColums(List<String> columns) {
        super.setMergeColums(columns);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        IReportView view = this.getView();
        
        // Controls are looked up by key, and a missing control is skipped. applymanfield gets no
        // listener, so its F7 list is not restricted here.
        BasedataEdit org = (BasedataEdit)view.getControl("orgfield");
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit reqDept = (BasedataEdit)view.getControl("reqdeptfield");
        if (reqDept != null) {
            reqDept.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit material = (BasedataEdit)view.getControl("materialfield");
        if (material != null) {
            material.addBeforeF7SelectListener(this);
        }
        
        BasedataEdit project = (BasedataEdit)view.getControl("projectfield");
        if (project != null) {
            project.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        DynamicObjectCollection org = (DynamicObjectCollection)model.getValue("orgfield");
        
        // A default org is set only when none is chosen. PurRptHelper.getDefaultOrg picks it from
        // the orgs the user may use for this form and the request's current org. If it returns
        // null the field stays empty, and verifyQuery will then block the query.
        if (org == null || org.size() == 0) {
            // 设置默认需求组织
            long orgId = RequestContext.get().getOrgId();
            
            List<Long> hasPermissionOrgList = OrgHelper.getHasPermissionOrg(this.getView().getFormShowParameter().getFormId(),
                    OrgViewTypeEnum.IS_ORGUNIT.getViewType(), this.getView());
            Long defaultOrg = PurRptHelper.getDefaultOrg(hasPermissionOrgList, orgId);
            if (defaultOrg != null) {
                this.getModel().setValue("orgfield", new Object[] {defaultOrg});
            }
        }
        
        // The default range runs from the start of today to the current moment. Values already
        // present are kept.
        Date now = new Date();
        if (model.getValue("startdatefield") == null) {
            model.setValue("startdatefield", DateUtil.getStartOfDay(now));
        }

        if (model.getValue("enddatefield") == null) {
            model.setValue("enddatefield", now);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        String fieldKey = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change entry is read.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        
        switch (fieldKey) {
            case "orgfield":
                // A re-selection of the same non-null org changes nothing. Otherwise department,
                // material and project are cleared, because their F7 lists are filtered by org and
                // old picks may not fit the new one. A null new value always clears them.
                if (newValue != null && newValue.equals(oldValue)) {
                    return;
                }
                if (model.getValue("reqdeptfield")!= null) {
                    model.setValue("reqdeptfield", null);
                }
                
                if (model.getValue("materialfield")!= null) {
                    model.setValue("materialfield", null);
                }
                
                if (model.getValue("projectfield")!= null) {
                    model.setValue("projectfield", null);
                }
                
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // Org ids are gathered once for the dependent cases; with no org the list is empty.
        DynamicObjectCollection org = (DynamicObjectCollection)getModel().getValue("orgfield");
        List<Long> listOrgId = null;
        if (org != null) {
            listOrgId = PurRptHelper.getAllOrg(org, false);
        }
        else {
            listOrgId = new ArrayList<>();
        }
        
        switch (fieldKey) {
            case "orgfield":
                List<Long> orgList = OrgHelper.getHasPermissionOrg(this.getView().getFormShowParameter().getFormId(),
                        OrgViewTypeEnum.IS_ORGUNIT.getViewType(), this.getView());
                // The org list is limited to permitted orgs. setFilter sets the list filter rather
                // than adding to it.
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
                break;
            case "reqdeptfield":
                // Department, material and project need an org first; otherwise a tip is shown and
                // the F7 is cancelled.
                if (org == null || org.size() == 0) {
                    showOrgTipNotification(beforeF7SelectEvent);
                    return;
                }
                else {
                    QFilter deptFilter = PurRptHelper.getBaseDataFilter("bos_adminorg", listOrgId);
                    showParameter.setShowApproved(false);
                    if (deptFilter != null) {
                        // The department filter is added to the list's existing QFilters, whereas
                        // material and project use setFilter.
                        showParameter.getListFilterParameter().getQFilters().add(deptFilter);
                    }
                    break;
                }
            case "materialfield":
                if (org == null || org.size() == 0) {
                    showOrgTipNotification(beforeF7SelectEvent);
                    return;
                }
                else {
                    // 设置通用过滤
                    QFilter materialFilter = PurRptHelper.getBaseDataFilter("bd_material", listOrgId);
                    if (materialFilter != null) {
                        showParameter.getListFilterParameter().setFilter(materialFilter);
                    }
                    showParameter.setShowApproved(false);
                    break;
                }
            case "projectfield":
                if (org == null || org.size() == 0) {
                    showOrgTipNotification(beforeF7SelectEvent);
                    return;
                }
                else {
                    // 设置通用过滤
                    QFilter projectFilter = PurRptHelper.getBaseDataFilter("bd_project", listOrgId);
                    if (projectFilter != null) {
                        showParameter.getListFilterParameter().setFilter(projectFilter);
                    }
                    showParameter.setShowApproved(false);
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        // A query needs at least one org and both dates; returning false stops it after showing a
        // tip.
        DynamicObjectCollection org = filter.getDynamicObjectCollection("orgfield");
        if (org == null || org.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需求组织。", "PurReqBillRptPlugin_0", "scmc-pm-report", new Object[0]));
            return false;
        }
        
        // 时间为空校验
        Date startDate = filter.getDate("startdatefield");
        Date endDate = filter.getDate("enddatefield");
        if (startDate == null || endDate == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择日期。", "PurReqBillRptPlugin_1", "scmc-pm-report", new Object[0]));
            return false;
        }

        return true;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        // Each value is stored under the same key the handle reads, including nulls, which
        // getFilters treats as no condition.
        FilterInfo filterInfo = queryParam.getFilter();
        
        queryParam.getCustomParam().put("orgfield", filterInfo.getValue("orgfield"));
        queryParam.getCustomParam().put("applymanfield", filterInfo.getValue("applymanfield"));
        queryParam.getCustomParam().put("reqdeptfield", filterInfo.getValue("reqdeptfield"));
        queryParam.getCustomParam().put("materialfield", filterInfo.getValue("materialfield"));
        queryParam.getCustomParam().put("startdatefield", filterInfo.getValue("startdatefield"));
        queryParam.getCustomParam().put("enddatefield", filterInfo.getValue("enddatefield"));
        queryParam.getCustomParam().put("projectfield", filterInfo.getValue("projectfield"));
    }
    
    /**
     * Shared by the three org-dependent F7 cases. It uses the same tip resource as verifyQuery and
     * cancels the event, so no list opens.
     */
    private void showOrgTipNotification(BeforeF7SelectEvent beforeF7SelectEvent) {
        this.getView().showTipNotification(ResManager.loadKDString("请选择需求组织。", "PurReqBillRptPlugin_0", "scmc-pm-report", new Object[0]));
        beforeF7SelectEvent.setCancel(true);
    }
}
