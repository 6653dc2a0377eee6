/* Stand-in for the host report template engine's ReportDataCtx: the query's parameters and the report's show-key columns. */
package kd.bplat.scmc.report.core;

import java.util.Map;
import java.util.Set;

public class ReportDataCtx {

    private final Map<String, Object> params;
    private final Set<String> showKeyCols;

    public ReportDataCtx(Map<String, Object> params, Set<String> showKeyCols) {
        this.params = params;
        this.showKeyCols = showKeyCols;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Set<String> getShowKeyCols() {
        return showKeyCols;
    }
}
