/*
 * The example host: plays the host report platform's part around the report plug-ins, and no more. It opens a
 * report's filter form from the form's view metadata (src/main/resources/forms/<form id>.form), attaches the
 * form's plug-ins as the host does and applies the actions given: field=value, f7=field, sort=field asc|desc, query.
 * Settings (system properties): script (the SQL that fills the database, default example/sample.sql), user and org
 * (the current user and org of the request context, default 1 and 100), db.url (the H2 database, see DB).
 */
package example;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportView;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.AbstractReportQuery;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IDataXTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;

/**
 * Drives one report form through its plug-ins. The constructor reads the form metadata into
 * fieldKinds, parts and columns, then builds the model, view and form plug-in. The methods set, f7
 * and query then stand in for the user's edits, picker opens and query button. The fields
 * customParam and showColumns are left by query for printing and for the tests to inspect.
 */
public class ReportHost {

    /**
     * Maps each filter field to its kind, from the form's field lines. Insertion order follows the
     * form file, and that order fixes the order of the query's filter items and of the printed
     * fields.
     */
    private final Map<String, String> fieldKinds = new LinkedHashMap<>();
    /**
     * Holds every other metadata line as its first word mapped to its second: class names under
     * plugin, query, queryplugin and handle, and the source entity under entity. A later line with
     * the same first word replaces an earlier one.
     */
    private final Map<String, String> parts = new HashMap<>();
    /**
     * Whole word arrays of column lines: the report column key at index 1, its caption at 2, and
     * an optional source column at 3.
     */
    private final List<String[]> columns = new ArrayList<>();
    final FormDataModel model;
    final ReportView view;
    final AbstractReportFormPlugin formPlugin;
    /**
     * Passed into every query's parameter. It is set by main's sort action or directly by the
     * tests, for example "billno desc".
     */
    String sortInfo;
    /**
     * Only set on the data handle path of query; for a form without a handle part it stays null,
     * and printQuery then skips it.
     */
    Map<String, Object> customParam;
    /**
     * Filled by the handle's buildShowColumn on the handle path. While it is null, printQuery
     * prints the data set as a whole instead of by column.
     */
    List<AbstractReportColumn> showColumns;

    public ReportHost(String formId) throws Exception {
        // The leading slash makes the lookup start at the classpath root, so the id
        // pm_purreqbillrpt reads /forms/pm_purreqbillrpt.form.
        InputStream form = ReportHost.class.getResourceAsStream("/forms/" + formId + ".form");
        if (form == null) {
            throw new IllegalArgumentException("No form " + formId);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(form, StandardCharsets.UTF_8))) {
            for (String line : reader.lines().collect(Collectors.toList())) {
                // Words are split on any run of whitespace, so a caption or value in the metadata
                // must be one word.
                String[] words = line.trim().split("\\s+");
                // A blank line splits to a single empty word and is skipped here, as are lines
                // starting with #.
                if (words.length < 2 || words[0].startsWith("#")) {
                    continue;
                }
                if ("field".equals(words[0])) {
                    // A field line needs a third word, the kind; with only two words words[2] is
                    // out of range.
                    fieldKinds.put(words[1], words[2]);
                } else if ("column".equals(words[0])) {
                    columns.add(words);
                } else {
                    parts.put(words[0], words[1]);
                }
            }
        }
        model = new FormDataModel(fieldKinds);
        view = new ReportView(formId, model);
        // Only fields whose kind ends in basedata, which takes in mulbasedata, get a BasedataEdit
        // control, and only those can be opened by f7.
        for (Map.Entry<String, String> field : fieldKinds.entrySet()) {
            if (field.getValue().endsWith("basedata")) {
                view.addControl(field.getKey(), new BasedataEdit());
            }
        }
        formPlugin = (AbstractReportFormPlugin) create("plugin");
        formPlugin.setView(view);
        // The form plug-in listens to model changes before any defaults are filled. The tests show
        // that changing the org this way clears the fields that depend on it.
        model.addDataModelChangeListener(formPlugin);
        // The three calls below share one event whose source is the view, in the host's order:
        // register listeners, fill new data, then bind. The tests show the opened form already
        // holding a default org and dates.
        EventObject e = new EventObject(view);
        formPlugin.registerListener(e);
        formPlugin.afterCreateNewData(e);
        formPlugin.beforeBindData(e);
    }

    /**
     * The whole file is handed to a single execute call on the connection from DB, so every
     * statement in the script runs in one go.
     */
    public static void loadScript(String path) throws Exception {
        try (Statement statement = DB.getConnection().createStatement()) {
            statement.execute(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        }
    }

    /**
     * The part name must be one the form declares, and its class needs a no-argument constructor.
     */
    private Object create(String part) throws Exception {
        return Class.forName(parts.get(part)).getDeclaredConstructor().newInstance();
    }

    /**
     * Sets a filter field from its text: an id, comma separated ids, yyyy-MM-dd, or nothing to clear it.
     */
    public void set(String field, String text) throws Exception {
        String kind = fieldKinds.get(field);
        if (kind == null) {
            throw new IllegalArgumentException("No field " + field);
        }
        Object value;
        // An empty text clears the field whatever its kind.
        if (text.isEmpty()) {
            value = null;
        } else if ("date".equals(kind)) {
            // A date is parsed as midnight of that day in the default time zone.
            value = new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } else if ("mulbasedata".equals(kind)) {
            // For example "100,200" becomes an Object array {100L, 200L}. An empty piece, as in
            // "1,,2", fails Long.valueOf.
            value = Arrays.stream(text.split(",")).map(Long::valueOf).toArray();
        } else {
            value = Long.valueOf(text);
        }
        model.setValue(field, value);
    }

    /**
     * Opens the field's F7 picker: its control's listeners get a new event.
     */
    public BeforeF7SelectEvent f7(String field) {
        BasedataEdit control = (BasedataEdit) view.getControl(field);
        // A fresh ListShowParameter goes into the event, so whatever the listeners set on it
        // (filters, showApproved) can be read back by the caller from the returned event.
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(control, () -> field, new ListShowParameter());
        // The listeners here are those the form plug-in attached during registerListener in the
        // constructor.
        control.fireBeforeF7Select(event);
        return event;
    }

    /**
     * Runs the report's query as the host does; null when verifyQuery refuses it.
     */
    public DataSet query() throws Exception {
        ReportQueryParam param = new ReportQueryParam();
        for (String key : fieldKinds.keySet()) {
            // Every field of the form goes into the filter, empty ones included, in form order.
            param.getFilter().addFilterItem(key, baseDataOf(model.getValue(key)));
        }
        param.setSortInfo(sortInfo);
        // When verifyQuery returns false, no query runs; the tests find the reason in the view's
        // tips.
        if (!formPlugin.verifyQuery(param)) {
            return null;
        }
        // beforeQuery runs after verifyQuery and before any query plug-in, so its changes to param
        // reach the query.
        formPlugin.beforeQuery(param);
        // A form with no handle part is answered by its list data plugin alone, with a null second
        // argument. On that path customParam and showColumns are not touched.
        if (!parts.containsKey("handle")) {
            return ((AbstractReportListDataPlugin) create("query")).query(param, null);
        }
        AbstractReportQuery queryPlugin = (AbstractReportQuery) create("queryplugin");
        queryPlugin.setQueryParam(param);
        // This is read after setQueryParam, so it holds what the query plug-in derived from param.
        // The tests find the filter values there, along with headfilter and headsort.
        customParam = queryPlugin.getQueryParam().getCustomParam();

        // The report template engine's steps, around the report's data handle.
        Map<String, String> srcCols = new LinkedHashMap<>();
        List<AbstractReportColumn> cols = new ArrayList<>();
        for (String[] column : columns) {
            cols.add(new ReportColumn(column[1], new LocaleString(column[2])));
            // Only columns with a fourth word get a source. For example "column qty Qty entry.qty"
            // yields a column qty captioned Qty and the mapping qty to entry.qty.
            if (column.length > 3) {
                srcCols.put(column[1], column[3]);
            }
        }
        ReportDataCtx ctx = new ReportDataCtx(customParam, new LinkedHashSet<>(srcCols.keySet()));
        // The block gets its own two copies of srcCols, so the handle can change either map
        // without changing the other or srcCols.
        SrcBlockConf block = new SrcBlockConf(parts.get("entity"), new HashMap<>(srcCols), new HashMap<>(srcCols));
        IReportDataHandle handle = (IReportDataHandle) create("handle");
        // modifyBlocks may rewrite the block's data filter and its column map.
        // PurReqTrackReportTest shows it setting the filter and adding billentryid, so the select
        // below must be built after this call.
        handle.modifyBlocks(Arrays.asList(block), ctx);
        // colFilter starts from the declared source columns, and the two handle calls may add or
        // drop names before the select is built from it.
        Set<String> colFilter = new LinkedHashSet<>(srcCols.keySet());
        handle.handleBlockDataSelectCols(colFilter, block, ctx);
        handle.handleBigtableCols(colFilter, ctx);
        StringJoiner select = new StringJoiner(",");
        for (String col : colFilter) {
            // Each entry becomes "source alias", so a data set column carries the report column's
            // key.
            select.add(block.getRepoColSrcColMap().get(col) + " " + col);
        }
        DataSet data = QueryServiceHelper.queryDataSet(getClass().getName(), block.getSrcEntity(), select.toString(),
                new QFilter[] {block.getDataFs()}, null);
        List<IDataTransform> transforms = new ArrayList<>();
        handle.transformResult(transforms, ctx);
        // Transforms run in list order, each on the previous one's output; the X transforms then
        // run on the result of all of them.
        for (IDataTransform transform : transforms) {
            data = transform.doTransform(data);
        }
        List<IDataXTransform> xTransforms = new ArrayList<>();
        handle.transFormAfterAddSumRow(xTransforms, ctx);
        for (IDataXTransform transform : xTransforms) {
            data = transform.doTransform(data);
        }
        showColumns = handle.buildShowColumn(cols, ctx);
        return data;
    }

    /**
     * A filter gives the base data objects of a multi-select value, not its rows.
     */
    private static Object baseDataOf(Object value) {
        // Values that are not collections, null included, pass through unchanged.
        if (!(value instanceof DynamicObjectCollection)) {
            return value;
        }
        DynamicObjectCollection baseData = new DynamicObjectCollection();
        for (DynamicObject row : (DynamicObjectCollection) value) {
            // Each row of a multi-select value holds its base data object under fbasedataid. Two
            // selected orgs therefore give a collection of the two org objects.
            baseData.add(row.getDynamicObject("fbasedataid"));
        }
        return baseData;
    }

    private void printFields() {
        StringJoiner fields = new StringJoiner(", ");
        for (String key : fieldKinds.keySet()) {
            fields.add(key + "=" + baseDataOf(model.getValue(key)));
        }
        System.out.println("fields: " + fields);
    }

    private void printQuery(DataSet data) {
        if (customParam != null) {
            // A TreeMap sorts the keys, so the printed order doesn't depend on the map's own
            // order.
            System.out.println("custom parameters: " + new TreeMap<>(customParam));
        }
        if (showColumns == null) {
            System.out.println(data);
            return;
        }
        StringJoiner captions = new StringJoiner(" | ");
        for (AbstractReportColumn column : showColumns) {
            // The handle's show columns are cast to ReportColumn both for the captions and for
            // each row's field keys.
            captions.add(((ReportColumn) column).getCaption().toString());
        }
        System.out.println(captions);
        for (Row row : data) {
            StringJoiner values = new StringJoiner(" | ");
            for (AbstractReportColumn column : showColumns) {
                values.add(String.valueOf(row.get(((ReportColumn) column).getFieldKey())));
            }
            System.out.println(values);
        }
    }

    public static void main(String[] args) throws Exception {
        loadScript(System.getProperty("script", "example/sample.sql"));
        // The request context is set before the host is built, because opening the form fills its
        // defaults from the current user and org.
        RequestContext.get().setCurrUserId(Long.getLong("user", 1L));
        RequestContext.get().setOrgId(Long.getLong("org", 100L));
        // The first argument is the form id, and every later one is an action.
        ReportHost host = new ReportHost(args[0]);
        host.printFields();
        for (String action : Arrays.copyOfRange(args, 1, args.length)) {
            System.out.println("> " + action);
            // With a limit of 2 only the first = splits. For example "materialfield=902,903" gives
            // the field and "902,903", and "orgfield=" gives an empty text that clears the field.
            String[] pair = action.split("=", 2);
            // Tips are cleared before each action, so the tips printed after it belong to that
            // action alone.
            host.view.getTips().clear();
            if ("query".equals(action)) {
                DataSet data = host.query();
                if (data != null) {
                    host.printQuery(data);
                }
            } else if ("f7".equals(pair[0])) {
                BeforeF7SelectEvent event = host.f7(pair[1]);
                ListShowParameter list = (ListShowParameter) event.getFormShowParameter();
                ListFilterParameter filters = list.getListFilterParameter();
                System.out.println("cancelled=" + event.isCancel() + ", filter=" + filters.getFilter() + ", added filters="
                        + filters.getQFilters() + ", showApproved=" + list.isShowApproved());
            } else if ("sort".equals(pair[0])) {
                host.sortInfo = pair[1];
            } else {
                host.set(pair[0], pair[1]);
                host.printFields();
            }
            for (String tip : host.view.getTips()) {
                System.out.println("tip: " + tip);
            }
        }
    }
}
