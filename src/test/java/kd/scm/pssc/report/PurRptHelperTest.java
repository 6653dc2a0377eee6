/*
 * Tests the PurRptHelper utilities together with DateUtil and OrgHelper. The tests cover id
 * extraction from base data collections, splitting of multiple-choice strings, total and group-sum
 * rows, sort-field guards, timing with logging, day bounds and permitted-org lookup. Each test
 * starts from a freshly loaded sample database plus a small rpt_qty table.
 */
package kd.scm.pssc.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ReportHost;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pssc.business.helper.OrgHelper;
import kd.scm.pssc.common.utils.DateUtil;

class PurRptHelperTest {

    @BeforeEach
    void loadSample() throws Exception {
        try (Statement statement = DB.getConnection().createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            ReportHost.loadScript("example/sample.sql");
            // rpt_qty keeps org as text and qty as a two-place decimal. Its three rows sum to 2 +
            // 3 + 4.5 = 9.50 overall, and to 6.50 for material 901 and 3.00 for material 902.
            statement.execute("CREATE TABLE rpt_qty (org VARCHAR(10), material BIGINT, qty DECIMAL(10, 2), note VARCHAR(10));"
                    + "INSERT INTO rpt_qty VALUES ('100', 901, 2, 'a'), ('100', 902, 3, 'b'), ('200', 901, 4.5, NULL)");
        }
    }

    private static DynamicObject object(String property, Object value) {
        DynamicObject object = new DynamicObject();
        object.set(property, value);
        return object;
    }

    private static DynamicObjectCollection collection(DynamicObject... objects) {
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(objects));
        return collection;
    }

    /**
     * Reads each row's values in the row meta's field order.
     */
    private static List<List<Object>> rows(DataSet dataSet) {
        List<List<Object>> rows = new ArrayList<>();
        for (Row row : dataSet) {
            List<Object> values = new ArrayList<>();
            for (String field : dataSet.getRowMeta().getFieldNames()) {
                values.add(row.get(field));
            }
            rows.add(values);
        }
        return rows;
    }

    @Test
    void baseDataToIds() {
        // Duplicates and order are kept, so 200, 100, 200 comes back as is, and a null collection
        // gives an empty list.
        DynamicObjectCollection orgs = collection(object("id", 200L), object("id", 100L), object("id", 200L));
        assertArrayEquals(new Object[] {200L, 100L, 200L}, PurRptHelper.dynamicObjectCollectionToIdArray(orgs));
        assertEquals(Arrays.asList(200L, 100L, 200L), PurRptHelper.getBaseDataPkIds(orgs));
        assertTrue(PurRptHelper.getBaseDataPkIds(null).isEmpty());

        assertArrayEquals(new Object[] {7L}, PurRptHelper.getMasterIds(collection(object("masterid", 7L))));
        // An empty collection gives null rather than an empty array.
        assertNull(PurRptHelper.getMasterIds(new DynamicObjectCollection()));
        // A material's master id is read from the object under masterid. A null entry or an object
        // without masterid yields a null in its place.
        DynamicObjectCollection materials = collection(object("masterid", object("masterid", 9L)), null, object("id", 1L));
        assertArrayEquals(new Object[] {9L, null, null}, PurRptHelper.getMaterialMasterIds(materials));

        // getAllOrg takes a single object or a collection. It reads id when the flag is true and
        // fbasedataid_id when false, and any other value, such as a string, gives an empty list.
        assertEquals(Collections.singletonList(100L), PurRptHelper.getAllOrg(object("id", 100L), true));
        assertEquals(Collections.singletonList(300L), PurRptHelper.getAllOrg(collection(object("id", 300L)), true));
        assertEquals(Collections.singletonList(400L), PurRptHelper.getAllOrg(collection(object("fbasedataid_id", 400L)), false));
        assertTrue(PurRptHelper.getAllOrg("100", true).isEmpty());
    }

    @Test
    void multipleChoiceExcludesEmpty() {
        // Empty pieces are dropped and repeats merge, so ",a,,b,a" gives {a, b}; null gives an
        // empty set.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), PurRptHelper.multipleChoiceStrToSetExcludeEmpty(",a,,b,a", ","));
        assertTrue(PurRptHelper.multipleChoiceStrToSetExcludeEmpty(null, ",").isEmpty());
        String[] array = PurRptHelper.multipleChoiceStrToArrayExcludeEmpty("b,,a", ",");
        Arrays.sort(array);
        assertArrayEquals(new String[] {"a", "b"}, array);
    }

    @Test
    void summaryRows() {
        DataSet data = QueryServiceHelper.queryDataSet("test", "rpt_qty", "org,material,qty,note", null, null);
        // The total row puts its label in the org column and the sum 9.50 in qty, with every other
        // column null.
        assertEquals(Collections.singletonList(Arrays.asList("合计", null, new BigDecimal("9.50"), null)),
                rows(PurRptHelper.getDataSetTotal(data, new String[] {"qty"}, "org", "合计")));
        // Grouping by material gives one row per material, 901 at 6.50 and 902 at 3.00, labelled
        // in note, with org left null.
        assertEquals(Arrays.asList(Arrays.asList(null, 901L, new BigDecimal("6.50"), "小计"), Arrays.asList(null, 902L, new BigDecimal("3.00"), "小计")),
                rows(PurRptHelper.getDataSetGroupSum(data, new String[] {"material"}, new String[] {"qty"}, "note", "小计")));
        // No sum fields, or no group fields, return the very same data set.
        assertSame(data, PurRptHelper.getDataSetTotal(data, new String[0], "org", "合计"));
        assertSame(data, PurRptHelper.getDataSetGroupSum(data, null, new String[] {"qty"}, "note", "小计"));
    }

    @Test
    void sortFieldGuards() {
        DataSet data = QueryServiceHelper.queryDataSet("test", "rpt_qty", "org,qty", null, null);
        assertTrue(PurRptHelper.hasField(data.getRowMeta(), new String[] {"org", "qty"}));
        assertFalse(PurRptHelper.hasField(data.getRowMeta(), new String[] {"org", "note"}));
        // Only fields present in the row meta survive: "note asc" goes since note was not
        // selected, and "Org" goes because the match is case sensitive; null gives an empty array.
        assertArrayEquals(new String[] {"qty desc", "org"},
                PurRptHelper.removeUnOrderField(data.getRowMeta(), new String[] {"qty desc", "note asc", "org", "Org"}));
        assertArrayEquals(new String[0], PurRptHelper.removeUnOrderField(data.getRowMeta(), null));
    }

    @Test
    void countInvokeTimeReturnsAndLogs() {
        List<String> messages = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                messages.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler sits on the logging logger named after PurRptHelper and is removed in
        // finally, so other tests don't collect its messages.
        Logger logger = Logger.getLogger(PurRptHelper.class.getName());
        logger.addHandler(handler);
        try {
            assertEquals(Integer.valueOf(4), PurRptHelper.countInvokeTime("square", (Integer x) -> x * x, 2));
        } finally {
            logger.removeHandler(handler);
        }
        // The call returns the function's result, 2 * 2 = 4, and logs exactly one message that
        // starts with the given name.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).startsWith("square执行完成，耗时：【"), messages.get(0));
    }

    @Test
    void dayBoundsTakeWholeDays() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        java.util.Date noon = format.parse("2026-12-03 12:34:56.789");
        // A time of 12:34:56.789 maps to 00:00:00.000 of the same day as the start and
        // 23:59:59.999 as the end.
        assertEquals(format.parse("2026-12-03 00:00:00.000"), DateUtil.getStartOfDay(noon));
        assertEquals(format.parse("2026-12-03 00:00:00.000"), DateUtil.getStartOrEndDate(noon, false));
        assertEquals(format.parse("2026-12-03 23:59:59.999"), DateUtil.getStartOrEndDate(noon, true));
    }

    @Test
    void permittedOrgsAreTheCurrentUsersOnThatForm() {
        RequestContext.get().setCurrUserId(1L);
        // User 1 is granted orgs 100 and 200 on this form under view type 01 only. Another view
        // type or form gives nothing, and user 2 gets org 300.
        assertEquals(Arrays.asList(100L, 200L), OrgHelper.getHasPermissionOrg("pm_purreqbillrpt", "01", null));
        assertTrue(OrgHelper.getHasPermissionOrg("pm_purreqbillrpt", "02", null).isEmpty());
        assertTrue(OrgHelper.getHasPermissionOrg("other_form", "01", null).isEmpty());
        RequestContext.get().setCurrUserId(2L);
        assertEquals(Collections.singletonList(300L), OrgHelper.getHasPermissionOrg("pm_purreqbillrpt", "01", null));
    }
}
