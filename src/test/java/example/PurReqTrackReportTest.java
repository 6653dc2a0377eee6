/*
 * Tests the multi-org requisition tracking report, whose form has a data handle, so ReportHost
 * takes its template path. The tests cover defaults, dependent-field clearing, picker scoping,
 * refusals, the custom parameters passed to the query plug-in, the rows joined with purchase
 * entries, the handle's block setup and the captioned show columns. queryHost gives a host with
 * orgs 100 and 200 and dates from 12-01 to 12-03.
 */
package example;

import static example.PurReqBillReportTest.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.list.ListShowParameter;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.scmc.pm.report.purreqrpt.PurReqBillRptHandle;
import kd.scm.pssc.common.utils.DateUtil;
import kd.scm.pssc.report.PurRptHelper;

/**
 * The requisition tracking report (several orgs), through the plug-ins and the data handle as the
 * example host joins them.
 */
class PurReqTrackReportTest {

    @BeforeEach
    void loadSample() throws Exception {
        PurReqBillReportTest.sample();
    }

    private static ReportHost queryHost() throws Exception {
        ReportHost host = new ReportHost("pm_purreqtrackrpt");
        host.set("orgfield", "100,200");
        host.set("startdatefield", "2026-12-01");
        host.set("enddatefield", "2026-12-03");
        return host;
    }

    @Test
    void openFillsDefaultOrgAsOneItemAndDates() throws Exception {
        Date before = new Date();
        ReportHost host = new ReportHost("pm_purreqtrackrpt");
        DynamicObjectCollection orgs = (DynamicObjectCollection) host.model.getValue("orgfield");
        // On open the org field holds one item, the context's org 200, as a collection; getAllOrg
        // reads it with false.
        assertEquals(Collections.singletonList(200L), PurRptHelper.getAllOrg(orgs, false));
        assertEquals(DateUtil.getStartOfDay(before), host.model.getValue("startdatefield"));
        assertNotNull(host.model.getValue("enddatefield"));
    }

    @Test
    void changingTheOrgsClearsTheirDependentFields() throws Exception {
        ReportHost host = queryHost();
        host.set("reqdeptfield", "11");
        host.set("materialfield", "901");
        host.set("projectfield", "71");
        // Setting the same two orgs keeps the department, while dropping to org 100 clears
        // department, material and project.
        host.set("orgfield", "100,200");
        assertNotNull(host.model.getValue("reqdeptfield"));
        host.set("orgfield", "100");
        assertNull(host.model.getValue("reqdeptfield"));
        assertNull(host.model.getValue("materialfield"));
        assertNull(host.model.getValue("projectfield"));
    }

    @Test
    void f7PickersAreScopedToTheChosenOrgs() throws Exception {
        ReportHost host = queryHost();
        ListShowParameter orgList = (ListShowParameter) host.f7("orgfield").getFormShowParameter();
        assertEquals("id in [100, 200]", orgList.getListFilterParameter().getFilter().toString());
        // The department picker gets the org scope as an added QFilter with no main filter.
        // Material and project get it as their main filter with no added QFilters, and none of the
        // three limits to approved records.
        ListShowParameter dept = (ListShowParameter) host.f7("reqdeptfield").getFormShowParameter();
        assertNull(dept.getListFilterParameter().getFilter());
        assertEquals("[useorg.id in [100, 200]]", dept.getListFilterParameter().getQFilters().toString());
        assertFalse(dept.isShowApproved());
        for (String field : Arrays.asList("materialfield", "projectfield")) {
            ListShowParameter list = (ListShowParameter) host.f7(field).getFormShowParameter();
            assertEquals("useorg.id in [100, 200]", list.getListFilterParameter().getFilter().toString());
            assertTrue(list.getListFilterParameter().getQFilters().isEmpty());
            assertFalse(list.isShowApproved());
        }

        host.set("orgfield", "");
        for (String field : Arrays.asList("reqdeptfield", "materialfield", "projectfield")) {
            assertTrue(host.f7(field).isCancel(), field);
        }
        // The three cancelled pickers leave three org tips, as tips are not cleared between them
        // here.
        assertEquals(Collections.nCopies(3, "请选择需求组织。"), host.view.getTips());
    }

    @Test
    void queryNeedsOrgsAndBothDates() throws Exception {
        ReportHost host = queryHost();
        host.set("startdatefield", "");
        assertNull(host.query());
        host.set("orgfield", "");
        assertNull(host.query());
        // The missing start date is reported first, then the missing orgs.
        assertEquals(Arrays.asList("请选择日期。", "请选择需求组织。"), host.view.getTips());
    }

    @Test
    void queryParametersCarryFiltersHeadFiltersAndSort() throws Exception {
        ReportHost host = queryHost();
        host.set("projectfield", "71");
        host.sortInfo = "billno desc";
        host.query();
        assertEquals(Arrays.asList(100L, 200L), PurRptHelper.getBaseDataPkIds((DynamicObjectCollection) host.customParam.get("orgfield")));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-03"), host.customParam.get("enddatefield"));
        assertEquals(71L, ((DynamicObject) host.customParam.get("projectfield")).getPkValue());
        for (String key : Arrays.asList("applymanfield", "reqdeptfield", "materialfield", "startdatefield")) {
            assertTrue(host.customParam.containsKey(key), key);
        }
        // Besides each filter value, the custom parameters carry a head filter list of seven
        // entries and the head sort copied from sortInfo.
        assertEquals(7, ((List<?>) host.customParam.get("headfilter")).size());
        assertEquals("billno desc", host.customParam.get("headsort"));
    }

    @Test
    void rowsAreJoinedWithThePurchaseEntriesOnePerLinkAndSorted() throws Exception {
        DataSet data = queryHost().query();
        // Entry 1001 appears twice, once per purchase link. The two copies carry purchase unit 2
        // and separate order, receipt and invoice quantities, read as rows 4 and 5. Entries with
        // no link get null in purunit.
        assertEquals(Arrays.asList(5001L, 5002L, 3001L, 2001L, 1001L, 1001L, 1002L), column(data, "billentryid"));
        assertEquals(Arrays.asList(1L, null, null, null, 2L, 2L, null), column(data, "purunit"));
        List<Object> quantities = new ArrayList<>();
        for (String field : Arrays.asList("orderqty", "receiveqty", "invqty")) {
            quantities.add(column(data, field).subList(4, 6));
        }
        assertEquals(Arrays.asList(Arrays.asList(new BigDecimal("6.00"), new BigDecimal("4.00")),
                Arrays.asList(new BigDecimal("6.00"), new BigDecimal("0.00")),
                Arrays.asList(new BigDecimal("5.00"), new BigDecimal("0.00"))), quantities);

        ReportHost filtered = queryHost();
        // Material 903 with applicant 501 leaves the single entry 3001.
        filtered.set("materialfield", "903");
        filtered.set("applymanfield", "501");
        assertEquals(Collections.singletonList(3001L), column(filtered.query(), "billentryid"));
    }

    @Test
    void blockWithoutParametersGetsOnlyTheBaseFilterAndKeyColumns() {
        SrcBlockConf block = new SrcBlockConf("pm_requirapplybill", new HashMap<>(), new HashMap<>());
        // With empty custom parameters modifyBlocks sets the data filter to 1=1 and still maps
        // billentryid to billentry.id.
        new PurReqBillRptHandle().modifyBlocks(Collections.singletonList(block), new ReportDataCtx(new HashMap<>(), null));
        assertEquals("1=1", block.getDataFs().toString());
        assertEquals("billentry.id", block.getRepoColSrcColMap().get("billentryid"));
    }

    @Test
    void withoutLinkSetTheRowsAreOnlySorted() throws Exception {
        // With no link set rows, entry 1001 appears once and the purunit column is not in the
        // result at all.
        try (Statement statement = DB.getConnection().createStatement()) {
            statement.execute("DELETE FROM t_meta_linkset");
        }
        DataSet data = queryHost().query();
        assertEquals(Arrays.asList(5001L, 5002L, 3001L, 2001L, 1001L, 1002L), column(data, "billentryid"));
        assertNull(data.getRowMeta().getField("purunit", false));
    }

    @Test
    void materialNameColumnIsCaptioned() throws Exception {
        ReportHost host = queryHost();
        host.query();
        List<String> captions = new ArrayList<>();
        // The captions are read from showColumns as filled by buildShowColumn, each as "key
        // caption".
        for (AbstractReportColumn column : host.showColumns) {
            captions.add(((ReportColumn) column).getFieldKey() + " " + ((ReportColumn) column).getCaption());
        }
        assertTrue(captions.contains("material_ref_name 物料名称"), captions.toString());
        assertTrue(captions.contains("material 物料"), captions.toString());
        assertTrue(captions.contains("billno 单据编号"), captions.toString());
    }
}
