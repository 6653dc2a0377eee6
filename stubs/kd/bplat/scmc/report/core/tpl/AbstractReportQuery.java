/* Stand-in for the host report template engine's AbstractReportQuery: a report's query plug-in, given the query's parameters. */
package kd.bplat.scmc.report.core.tpl;

import kd.bos.entity.report.ReportQueryParam;

public abstract class AbstractReportQuery {

    private ReportQueryParam queryParam;

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }
}
