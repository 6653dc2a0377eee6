/* Stand-in for the host report template engine's IReportDataHandle: a report's hooks into the engine's steps. */
package kd.bplat.scmc.report.core.tpl;

import java.util.List;
import java.util.Set;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;

/**
 * Declares the engine's hooks without defaults, each given the report's data context.
 */
public interface IReportDataHandle {

    void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx);

    void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx);

    void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx);

    void transformResult(List<IDataTransform> transCollector, ReportDataCtx ctx);

    void transFormAfterAddSumRow(List<IDataXTransform> transCollector, ReportDataCtx ctx);

    List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> cols, ReportDataCtx ctx);
}
