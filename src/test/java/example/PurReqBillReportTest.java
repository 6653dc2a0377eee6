/*
 * Tests the single-org requisition bill report end to end through ReportHost: defaults on open,
 * clearing of dependent fields, F7 picker scoping, query refusals and the filtered rows. Each test
 * starts from sample(), which rebuilds the database and fixes the request context;
 * PurReqTrackReportTest reuses sample() and column().
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.scm.pssc.common.utils.DateUtil;

/**
 * The requisition bill report (one org), through the plug-ins as the example host joins them.
 */
class PurReqBillReportTest {

    @BeforeEach
    void loadSample() throws Exception {
        sample();
    }

    /**
     * A fresh sample database, with user 1 in org 200.
     */
    static void sample() throws Exception {
        // Dropping everything first means every test sees only the script's data, whatever an
        // earlier test changed.
        try (Statement statement = DB.getConnection().createStatement()) {
            statement.execute("DROP ALL OBJECTS");
        }
        ReportHost.loadScript("example/sample.sql");
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(200L);
    }

    /**
     * Collects one field from every row, in data set order.
     */
    static List<Object> column(DataSet data, String field) {
        List<Object> values = new ArrayList<>();
        for (Row row : data) {
            values.add(row.get(field));
        }
        return values;
    }

    /**
     * The org field holds a base data object, and this gives its key or null when the field is
     * empty.
     */
    private static Object org(ReportHost host) {
        DynamicObject org = (DynamicObject) host.model.getValue("orgfield");
        return org == null ? null : org.getPkValue();
    }

    @Test
    void openFillsDefaultOrgAndDates() throws Exception {
        Date before = new Date();
        ReportHost host = new ReportHost("pm_purreqbillrpt");
        assertEquals(200L, org(host));
        // The default start date is the start of the day the host was opened, and the end date
        // falls between the two clock readings around construction.
        assertEquals(DateUtil.getStartOfDay(before), host.model.getValue("startdatefield"));
        Date end = (Date) host.model.getValue("enddatefield");
        assertFalse(end.before(before) || end.after(new Date()));

        host.set("startdatefield", "2026-12-01");
        host.set("orgfield", "100");
        // Calling afterCreateNewData again leaves values that are already set unchanged: the org
        // stays 100, the start date stays 12-01 and the end date stays as it was.
        host.formPlugin.afterCreateNewData(null);
        assertEquals(100L, org(host));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01"), host.model.getValue("startdatefield"));
        assertEquals(end, host.model.getValue("enddatefield"));

        // Org 300 is not among user 1's permitted orgs, 100 and 200, and the default then becomes
        // 100. User 3 gets no default org.
        RequestContext.get().setOrgId(300L);
        assertEquals(100L, org(new ReportHost("pm_purreqbillrpt")));
        RequestContext.get().setCurrUserId(3L);
        assertNull(org(new ReportHost("pm_purreqbillrpt")));
    }

    @Test
    void changingTheOrgClearsItsDependentFields() throws Exception {
        ReportHost host = new ReportHost("pm_purreqbillrpt");
        host.set("reqdeptfield", "21");
        host.set("materialfield", "901");
        host.set("projectfield", "71");
        host.set("applymanfield", "502");
        // Setting the org to the value it already has keeps the dependent fields.
        host.set("orgfield", "200");
        assertNotNull(host.model.getValue("reqdeptfield"));
        assertNotNull(host.model.getValue("materialfield"));
        assertNotNull(host.model.getValue("projectfield"));
        // A real org change clears department, material and project, but not the applicant.
        host.set("orgfield", "100");
        assertNull(host.model.getValue("reqdeptfield"));
        assertNull(host.model.getValue("materialfield"));
        assertNull(host.model.getValue("projectfield"));
        assertNotNull(host.model.getValue("applymanfield"));
    }

    @Test
    void f7PickersNeedAnOrgAndListPermittedOrgs() throws Exception {
        ReportHost host = new ReportHost("pm_purreqbillrpt");
        ListShowParameter orgList = (ListShowParameter) host.f7("orgfield").getFormShowParameter();
        // The org picker is limited to the current user's permitted orgs. The material picker
        // doesn't limit to approved records, while the department picker does.
        assertEquals("id in [100, 200]", orgList.getListFilterParameter().getFilter().toString());
        BeforeF7SelectEvent material = host.f7("materialfield");
        assertFalse(material.isCancel());
        assertFalse(((ListShowParameter) material.getFormShowParameter()).isShowApproved());
        assertTrue(((ListShowParameter) host.f7("reqdeptfield").getFormShowParameter()).isShowApproved());

        // With no org, each of the three dependent pickers is cancelled and adds exactly one tip.
        host.set("orgfield", "");
        for (String field : Arrays.asList("reqdeptfield", "materialfield", "projectfield")) {
            host.view.getTips().clear();
            assertTrue(host.f7(field).isCancel(), field);
            assertEquals(Collections.singletonList("请选择需求组织。"), host.view.getTips());
        }
    }

    @Test
    void queryNeedsAnOrgAndBothDates() throws Exception {
        ReportHost host = new ReportHost("pm_purreqbillrpt");
        host.set("enddatefield", "");
        assertNull(host.query());
        host.set("enddatefield", "2026-12-03");
        host.set("startdatefield", "");
        assertNull(host.query());
        host.set("orgfield", "");
        assertNull(host.query());
        // Each refused query adds one tip: two missing dates give the date tip twice, then the
        // missing org gives the org tip.
        assertEquals(Arrays.asList("请选择日期。", "请选择日期。", "请选择需求组织。"), host.view.getTips());
    }

    @Test
    void queryListsAuditedEntriesOfTheOrgInWholeDays() throws Exception {
        ReportHost host = new ReportHost("pm_purreqbillrpt");
        host.set("orgfield", "100");
        host.set("startdatefield", "2026-12-01");
        // Org 100 from 12-01 to 12-02 gives two entries of REQ-001 and one of REQ-002, and the
        // rowclosestatus column is not part of the result.
        host.set("enddatefield", "2026-12-02");
        DataSet data = host.query();
        assertEquals(Arrays.asList("REQ-001", "REQ-001", "REQ-002"), column(data, "billno"));
        assertEquals(Arrays.asList(901L, 902L, 901L), column(data, "materialmasterid"));
        assertNull(data.getRowMeta().getField("rowclosestatus", false));

        // Moving the end date back to 12-01 drops REQ-002.
        host.set("enddatefield", "2026-12-01");
        assertEquals(Arrays.asList("REQ-001", "REQ-001"), column(host.query(), "billno"));
        host.set("enddatefield", "2026-12-03");
        // Each later step narrows by one more filter: department 12, then applicant 501 with
        // materials 902 or 903, which leaves only 902, then project 72.
        host.set("reqdeptfield", "12");
        assertEquals(Collections.singletonList("REQ-002"), column(host.query(), "billno"));
        host.set("reqdeptfield", "");
        host.set("applymanfield", "501");
        host.set("materialfield", "902,903");
        assertEquals(Collections.singletonList(902L), column(host.query(), "materialmasterid"));
        host.set("applymanfield", "");
        host.set("materialfield", "");
        host.set("projectfield", "72");
        assertEquals(Collections.singletonList("REQ-002"), column(host.query(), "billno"));
    }
}
