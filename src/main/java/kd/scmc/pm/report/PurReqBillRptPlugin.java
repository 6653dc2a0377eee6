/*
 * Drives the filter panel of the requirement-bill report. It fills defaults when the data is
 * created, restricts or blocks F7 lookups, clears dependent filters when the org changes, and
 * validates the panel before a query runs. The org field controls the rest: the dept, material and
 * project lookups are refused until an org is chosen, and changing the org empties those three
 * fields. The org lookup and the default org both come from the same permitted-org list of this
 * form.
 */
package kd.scmc.pm.report;

import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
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

public class PurReqBillRptPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        IReportView view = this.getView();
        // A control missing from the layout is simply skipped thanks to the null check; each one
        // found gets this plugin as its F7 listener.
        BasedataEdit org = (BasedataEdit) view.getControl("orgfield");
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }

        BasedataEdit reqDept = (BasedataEdit) view.getControl("reqdeptfield");
        if (reqDept != null) {
            reqDept.addBeforeF7SelectListener(this);
        }

        BasedataEdit material = (BasedataEdit) view.getControl("materialfield");
        if (material != null) {
            material.addBeforeF7SelectListener(this);
        }

        BasedataEdit project = (BasedataEdit) view.getControl("projectfield");
        if (project != null) {
            project.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = this.getModel();
        // The org is filled only when empty, so a value already set is kept.
        DynamicObject org = (DynamicObject) model.getValue("orgfield");
        if (org == null) {
            // The request's current org is preferred when it is permitted. Otherwise the first
            // permitted org is used, and with no permitted org the field stays empty.
            long orgId = RequestContext.get().getOrgId();
            List<Long> hasPermissionOrgList = OrgHelper.getHasPermissionOrg(this.getView().getFormShowParameter().getFormId()
                    ,OrgViewTypeEnum.IS_ORGUNIT.getViewType() ,this.getView());
            Long defaultOrg = PurRptHelper.getDefaultOrg(hasPermissionOrgList, orgId);
            if (defaultOrg != null) {
                this.getModel().setValue("orgfield", defaultOrg);
            }
        }

        // 默认日期
        Date now = new Date();
        // The start date defaults to the start of today and the end date to the current moment, so
        // the default range is today up to now.
        if(model.getValue("startdatefield")==null){
            model.setValue("startdatefield", DateUtil.getStartOfDay(now));
        }

        if(model.getValue("enddatefield")==null){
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
        // Only the first change entry is read, which assumes the change set is not empty.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();

        switch (fieldKey) {
            case "orgfield": {
                // An unchanged non-null org keeps the dependent fields. A change to null, or to a
                // different org, clears them, because they were picked under the previous org.
                if (newValue != null && newValue.equals(oldValue)) {
                    return;
                }
                // Each field is written only when it holds a value, so an empty one is not set
                // again.
                if (model.getValue("reqdeptfield") != null) {
                    model.setValue("reqdeptfield", null);
                }
                if (model.getValue("materialfield") != null) {
                    model.setValue("materialfield", null);
                }
                if (model.getValue("projectfield") != null) {
                    model.setValue("projectfield", null);
                }
                break;
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        // Read once here and used by the dept, material and project cases below.
        DynamicObject org = (DynamicObject) this.getModel().getValue("orgfield");
        switch (fieldKey) {
            case "orgfield": {
                List<Long> orgList = OrgHelper.getHasPermissionOrg(this.getView().getFormShowParameter().getFormId()
                        ,OrgViewTypeEnum.IS_ORGUNIT.getViewType() ,this.getView());
                // Limits the org lookup to the orgs this user may see for the form.
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "in", orgList));
                break;
            }
            case "reqdeptfield": {
                // The dept lookup needs an org but adds no filter of its own.
                if (org == null) {
                    showOrgTipNotification(beforeF7SelectEvent);
                    return;
                }
                break;
            }
            case "materialfield":
            case "projectfield": {
                if (org == null) {
                    showOrgTipNotification(beforeF7SelectEvent);
                    return;
                }

                // Only the material and project lookups pass false to setShowApproved.
                showParameter.setShowApproved(false);
                break;
            }
        }
    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();

        // 组织必录
        DynamicObject org = filter.getDynamicObject("orgfield");
        // Org and both dates are mandatory; returning false stops the query, while every other
        // filter is optional.
        if (org == null) {
            this
                    .getView()
                    .showTipNotification(
                            ResManager.loadKDString("请选择需求组织。", "PurReqBillRptPlugin_0", "scmc-pm-report",
                                    new Object[0]));
            return false;
        }

        Date startDate = filter.getDate("startdatefield");
        Date endDate = filter.getDate("enddatefield");
        if (startDate == null || endDate == null) {
            this
                    .getView()
                    .showTipNotification(
                            ResManager.loadKDString("请选择日期。", "PurReqBillRptPlugin_1", "scmc-pm-report",
                                    new Object[0]));
            return false;
        }

        return true;
    }

    /**
     * 请选择需求组织
     */
    private void showOrgTipNotification(BeforeF7SelectEvent beforeF7SelectEvent) {
        this
                .getView()
                .showTipNotification(
                        ResManager.loadKDString("请选择需求组织。", "PurReqBillRptPlugin_0", "scmc-pm-report",
                                new Object[0]));
        // Cancelling the event stops the lookup list from opening after the tip is shown.
        beforeF7SelectEvent.setCancel(true);
    }

}
