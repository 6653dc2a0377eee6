/* Stand-in for the host report platform's ReportQueryParam: the filter, custom parameters and sort of a report query. */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam {

    private final FilterInfo filter = new FilterInfo();
    private final Map<String, Object> customParam = new HashMap<>();
    private String sortInfo;

    public FilterInfo getFilter() {
        return filter;
    }

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public String getSortInfo() {
        return sortInfo;
    }

    public void setSortInfo(String sortInfo) {
        this.sortInfo = sortInfo;
    }
}
