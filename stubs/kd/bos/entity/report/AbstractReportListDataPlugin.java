/* Stand-in for the host report platform's AbstractReportListDataPlugin: gives a report's rows. */
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {

    public abstract DataSet query(ReportQueryParam reportQueryParam, Object selectedObj);
}
