/*
 * Supplies the data hooks for a report whose source block is pm_requirapplybill. It narrows that
 * block with filters built from the query parameters, maps the entry and bill id columns, keeps
 * billentryid among the big-table columns, relabels the material name column, and adds one result
 * transform. The transform links each requirement entry, through the link tracker table, to
 * pm_purapplybill entries and pulls their unit and their order, receive and invoice quantities,
 * then sorts the rows. The keys read by getFilters are the ones PurReqBillRptPlugin.beforeQuery
 * copies into the custom parameters, so both sides must change together.
 */
package kd.scmc.pm.report.purreqrpt;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.scm.pssc.common.utils.DateUtil;
import kd.scm.pssc.report.PurRptHelper;

/**
 * 需求申请单报表数据处理
 * 
 */
public class PurReqBillRptHandle implements IReportDataHandle{

    /**
     * Entry name used to load the table definitions of both the requirement bill and the
     * purchase-apply bill.
     */
    private static final String ENTITY = "billentry";

	@Override
    public void modifyBlocks(List<SrcBlockConf> blockCollector, ReportDataCtx ctx) {
        Map<String, Object> params = ctx.getParams();
        List<QFilter> filters = getFilters(params);
        for (SrcBlockConf srcBlockConf : blockCollector) {
            String srcEntity = srcBlockConf.getSrcEntity();
            // Only the requirement bill block is changed, compared case-insensitively; other
            // blocks in blockCollector keep their own filters and mappings.
            if ("pm_requirapplybill".equalsIgnoreCase(srcEntity)) {
                QFilter dataFs = srcBlockConf.getDataFs();
                // With no filter on the block yet, an always-true "1=1" filter gives the chain of
                // and calls a starting point.
                if (dataFs == null) {
                    dataFs = QFilter.of("1=1");
                }
                // Each parameter filter is ANDed on, so a row must meet every selected condition.
                for (QFilter filter : filters) {
                    dataFs.and(filter);
                }
                srcBlockConf.setDataFs(dataFs);
                // 补充分录id与单据id的列映射
                Map<String, String> repoColSrcColMap = srcBlockConf.getRepoColSrcColMap();
                // putIfAbsent keeps any mapping already configured. billentryid must be present
                // because transformResult joins and sorts on it.
                repoColSrcColMap.putIfAbsent("billentryid", "billentry.id");
                repoColSrcColMap.putIfAbsent("id", "id");

                // The full source-column map gets the same two entries as the short map.
                Map<String, String> repoColFullSrcColMap = srcBlockConf.getRepoColFullSrcColMap();
                repoColFullSrcColMap.putIfAbsent("billentryid", "billentry.id");
                repoColFullSrcColMap.putIfAbsent("id", "id");
            }

        }
    }

    @Override
    public void handleBlockDataSelectCols(Set<String> repoColFilter, SrcBlockConf blockConf, ReportDataCtx ctx) {
        
    }

    @Override
    public void transFormAfterAddSumRow(List<IDataXTransform> transCollector, ReportDataCtx ctx) {
    }

    @Override
    public List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> cols, ReportDataCtx ctx) {
        ReportColumn reportCol = null;
        
        for (AbstractReportColumn abstractReportColumn : cols) {
            if (abstractReportColumn instanceof ReportColumn) {
                reportCol = (ReportColumn)abstractReportColumn;
                String fieldKey = reportCol.getFieldKey();
                
                // Only the column keyed material_ref_name gets a new caption, loaded from
                // resources. Every other column is left as it is, and the same list is returned.
                if ("material_ref_name".equals(fieldKey)) {
                    reportCol.setCaption(new LocaleString(ResManager.loadKDString("物料名称", "PurReqBillRptHandle_1", "scm-pssc-report", new Object[0])));
                }
            }
        }
        return cols;
    }

    @Override
    public void handleBigtableCols(Set<String> repoColFilter, ReportDataCtx ctx) {
        // Forces billentryid into the big-table columns, so the join key exists even when the
        // entry id is not a shown column.
        repoColFilter.add("billentryid");
    }

    /**
     * 处理结果
     */
    @Override
    public void transformResult(List<IDataTransform> transCollector, ReportDataCtx ctx) {
        transCollector.add(new IDataTransform() {
            @Override
            public DataSet doTransform(DataSet srcData) {
                TableDefine srcTable = EntityMetadataCache.loadTableDefine("pm_requirapplybill", ENTITY);
                TableDefine targetTable = EntityMetadataCache.loadTableDefine("pm_purapplybill", ENTITY);

                // 单据关联配置
                LinkSetElement linkSet = EntityMetadataCache.getLinkSet("pm_purapplybill");

                // If any metadata is missing, the link lookup is skipped and the source rows are
                // only sorted, without the purchase-apply columns.
                if (srcTable == null || targetTable == null || linkSet == null) {
                    return srcData.orderBy(new String[] {"billno desc", "billentryid asc"});
                }
                Long srcTableId = srcTable.getTableId();
                Long targetTableId = targetTable.getTableId();
                String trackerTable = linkSet.getTrackerTable();
                // Reads the tracker table named by pm_purapplybill's link set. Only rows with the
                // purchase-apply entry as target table and the requirement entry as source table
                // are kept, binding the target id first and then the source id. ftid becomes
                // targetentryid and fsid becomes sourceentryid.
                DataSet linkData = DB.queryDataSet(this.getClass().getName(), new DBRoute("scm"), "select ftid targetentryid,fsid sourceentryid from " + trackerTable + " where fttableid = ? and fstableid = ? ", new Object[] {targetTableId, srcTableId});
                
                Set<String> showKeyCols = ctx.getShowKeyCols();
                // Copies the shown key columns and adds billentryid, so both join select lists
                // always carry the entry id.
                Set<String> showKeys = new HashSet<>(ctx.getShowKeyCols().size());
                showKeys.addAll(showKeyCols);
                showKeys.add("billentryid");

                // The left join keeps every requirement entry. An entry with no link gets a null
                // targetentryid. An entry linked to two purchase-apply entries, say 101 to 501 and
                // 502, becomes two rows.
                DataSet linkedSrcData = srcData.leftJoin(linkData).on("billentryid", "sourceentryid").select(showKeys.toArray(new String[0]), new String[] {"targetentryid"}).finish();

                // All pm_purapplybill entries are queried without a filter; the following join
                // keeps only the linked ones.
                DataSet purApplyData = QueryServiceHelper.queryDataSet(this.getClass().getName(), "pm_purapplybill",
                        "billentry.id,billentry.invqty invqty,billentry.receiveqty receiveqty,billentry.unit purunit,billentry.orderqty orderqty", null, null);

                // A second left join attaches the purchase-apply fields. Rows with no link get
                // nulls for purunit, orderqty, receiveqty and invqty.
                DataSet trackData = linkedSrcData.leftJoin(purApplyData).on("targetentryid", "billentry.id").select(showKeys.toArray(new String[0]), new String[] {"purunit", "orderqty", "receiveqty", "invqty", "billentry.id"}).finish();
                // Sorted by bill number descending, then entry id ascending, the same order as the
                // fallback path.
                return trackData.orderBy(new String[] {"billno desc", "billentryid asc"});
            }
        });
    }

    /**
     * Builds one filter per query parameter that has a value; empty selections add nothing. It
     * returns an empty list when params is null or empty. Keys must match those put by
     * PurReqBillRptPlugin.beforeQuery.
     */
    protected List<QFilter> getFilters(Map<String, Object> params) {
        if (params == null || params.size() == 0) {
            return new ArrayList<QFilter>();
        }
        List<QFilter> filters = new ArrayList<QFilter>();
        
        // Multi-select fields arrive as collections, and their ids feed an "in" filter. An empty
        // collection adds no condition.
        DynamicObjectCollection org = (DynamicObjectCollection)params.get("orgfield");
        if (org != null && org.size() != 0) {
            filters.add(new QFilter("org", "in", PurRptHelper.dynamicObjectCollectionToIdArray(org)));
        }
        
        DynamicObjectCollection dept = (DynamicObjectCollection)params.get("reqdeptfield");
        if (dept != null && dept.size() > 0) {
            filters.add(new QFilter("dept", "in", PurRptHelper.dynamicObjectCollectionToIdArray(dept)));
        }
        
        DynamicObjectCollection applyMan = (DynamicObjectCollection)params.get("applymanfield");
        if (applyMan != null && applyMan.size() > 0) {
            filters.add(new QFilter("bizuser", "in", PurRptHelper.dynamicObjectCollectionToIdArray(applyMan)));
        }
        
        DynamicObjectCollection material = (DynamicObjectCollection)params.get("materialfield");
        if (material != null && material.size() > 0) {
            filters.add(new QFilter("billentry.materialmasterid", "in", PurRptHelper.dynamicObjectCollectionToIdArray(material)));
        }
        
        Date startDate = (Date)params.get("startdatefield");
        if (startDate != null) {
            // The start date goes through getStartOrEndDate with false for an inclusive lower
            // bound on biztime, and the end date further down with true for the upper bound.
            filters.add(new QFilter("biztime", ">=", DateUtil.getStartOrEndDate(startDate, false)));
        }
        
        Date endDate = (Date)params.get("enddatefield");
        if (endDate != null) {
            filters.add(new QFilter("biztime", "<=", DateUtil.getStartOrEndDate(endDate, true)));
        }
        
        DynamicObject project = (DynamicObject)params.get("projectfield");
        if (project != null) {
            // Project is single-valued, so it is matched by equality on its primary key.
            filters.add(new QFilter("billentry.project", "=", project.getPkValue()));
        }
        return filters;
    }

}
