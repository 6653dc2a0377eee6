/*
 * Reads requirement bills with their billentry rows as a flat DataSet, one row per entry, filtered
 * by the panel values, and then narrows it to the display columns. getFilters turns each filled
 * panel field into a QFilter and always adds an audit-status filter. getSelectFields lists the
 * columns read, aliasing entry fields to plain names. getShowFields picks the subset and order
 * that the report shows.
 */
package kd.scmc.pm.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msbd.common.enums.StatusEnum;
import kd.scm.pssc.common.utils.DateUtil;
import kd.scm.pssc.report.PurRptHelper;

public class PurReqBillRptQuery extends AbstractReportListDataPlugin {

    /**
     * Prefix for entry-level fields; the "as" aliases below flatten them so getShowFields can use
     * plain names.
     */
    private static final String ENTITY = "billentry";


    @Override
    public DataSet query(ReportQueryParam reportQueryParam, Object o) {
        FilterInfo filterInfo = reportQueryParam.getFilter();
        List<QFilter> qFilters = this.getFilters(filterInfo);

        // Passes null as the last argument of queryDataSet, so no order is applied here.
        DataSet dataSet = QueryServiceHelper.
                queryDataSet(this.getClass().getName(), "pm_requirapplybill", this.getSelectFields(),
                        qFilters.toArray(new QFilter[0]), null);
        // Each name in getShowFields must be one of the aliases produced by getSelectFields, or
        // the select fails. Columns not listed there are dropped.
        dataSet = dataSet.select(this.getShowFields());
        return dataSet;
    }

    protected String getShowFields() {
        return "org,bizorg,billno,billtype,biztime,dept,bizuser,materialmasterid,auxpty,unit,qty,project,applyqty,"
                + "matoutqty,reqdes,id";
    }

    protected String getSelectFields() {
        List<String> selectFields = new ArrayList<>(36);
        selectFields.add("id");
        selectFields.add("org");
        selectFields.add("bizorg");
        selectFields.add("billtype");
        selectFields.add("billno");
        selectFields.add("biztime");
        selectFields.add("dept");
        selectFields.add("bizuser");
        // The alias makes the entry column readable as materialmasterid, the name getShowFields
        // expects.
        selectFields.add(ENTITY + ".materialmasterid as materialmasterid");
        selectFields.add(ENTITY + ".auxpty as auxpty");
        selectFields.add(ENTITY + ".unit as unit");
        selectFields.add(ENTITY + ".qty as qty");
        selectFields.add(ENTITY + ".project as project");
        selectFields.add(ENTITY + ".applyqty as applyqty");
        selectFields.add(ENTITY + ".matoutqty as matoutqty");
        selectFields.add(ENTITY + ".rowclosestatus as rowclosestatus");
        selectFields.add(ENTITY + ".rowterminatestatus as rowterminatestatus");
        selectFields.add(ENTITY + ".reqdes as reqdes");
        selectFields.add(ENTITY + ".auditoption as auditoption");
        selectFields.add(ENTITY + ".option as option");

        return String.join(",", selectFields);
    }

    protected List<QFilter> getFilters(FilterInfo filterInfo) {
        List<QFilter> filters = new ArrayList<>(16);
        DynamicObject org = filterInfo.getDynamicObject("orgfield");
        // The org is matched by primary key. verifyQuery in the form plugin requires it, but this
        // method still works when it is null.
        if (org != null) {
            filters.add(new QFilter("org", "=", org.getPkValue()));
        }

        DynamicObjectCollection dept = filterInfo.getDynamicObjectCollection("reqdeptfield");
        if (dept != null && dept.size() > 0) {
            // Multi-select filters use "in" with key arrays, and empty selections are skipped, so
            // no empty in-list is built.
            filters.add(new QFilter("dept", "in", PurRptHelper.dynamicObjectCollectionToIdArray(dept)));
        }

        DynamicObjectCollection applyMan = filterInfo.getDynamicObjectCollection("applymanfield");
        if (applyMan != null && applyMan.size() > 0) {
            filters.add(new QFilter("bizuser", "in", PurRptHelper.dynamicObjectCollectionToIdArray(applyMan)));
        }

        DynamicObjectCollection material = filterInfo.getDynamicObjectCollection("materialfield");
        if (material != null && material.size() > 0) {
            filters.add(new QFilter(ENTITY + ".materialmasterid", "in", PurRptHelper.dynamicObjectCollectionToIdArray(material)));
        }

        Date startDate = filterInfo.getDate("startdatefield");
        if (startDate != null) {
            // Passes false for the start bound and true for the end bound, so both dates go
            // through the same DateUtil helper before the inclusive comparisons.
            filters.add(new QFilter("biztime", ">=", DateUtil.getStartOrEndDate(startDate,false)));
        }

        Date endDate = filterInfo.getDate("enddatefield");
        if (endDate != null) {
            filters.add(new QFilter("biztime", "<=",  DateUtil.getStartOrEndDate(endDate,true)));
        }

        DynamicObject project = filterInfo.getDynamicObject("projectfield");
        if (project != null) {
            // The project is single-valued and is matched with "=".
            filters.add(new QFilter(ENTITY + ".project", "=", project.getPkValue()));
        }
        // Added in every case, so only bills with the audit status value are returned, whatever
        // the panel holds.
        filters.add(new QFilter("billstatus", "=", StatusEnum.AUDIT.getValue()));

        return filters;
    }
}
