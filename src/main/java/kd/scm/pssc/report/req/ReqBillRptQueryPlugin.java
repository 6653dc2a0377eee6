/*
 * Takes the standard report query parameters and copies the head filters and sort info into the
 * custom parameter map under "headfilter" and "headsort", where later query code can read them.
 */
package kd.scm.pssc.report.req;

import java.util.Map;

import kd.bos.entity.report.ReportQueryParam;
import kd.bplat.scmc.report.core.tpl.AbstractReportQuery;

public class ReqBillRptQueryPlugin extends AbstractReportQuery {

    @Override
    public ReportQueryParam getQueryParam() {
        ReportQueryParam queryparam = super.getQueryParam();
        Map<String, Object> custom = queryparam.getCustomParam();
        custom.put("headfilter",queryparam.getFilter().getHeadFilters());
        custom.put("headsort",queryparam.getSortInfo());
        return queryparam;
    }

}
