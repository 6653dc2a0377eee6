/* Stand-in for the host report platform's DataSet: named fields over rows held in memory. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataSet implements Iterable<Row> {

    private static final Pattern ALIAS = Pattern.compile("(.+?)\\s+as\\s+(\\S+)", Pattern.CASE_INSENSITIVE);

    final RowMeta rowMeta;
    final List<Object[]> rows;

    public DataSet(String[] fieldNames, List<Object[]> rows) {
        this.rowMeta = new RowMeta(fieldNames);
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Iterator<Row> iterator() {
        // Rows stay in the list, so this stub's DataSet can be iterated again and again, unlike
        // the platform's DataSet, which can be iterated only once.
        return rows.stream().map(values -> new Row(rowMeta, values)).iterator();
    }

    /**
     * Items are comma separated: a field, "field as alias", "'text' as alias" or "null as alias".
     */
    public DataSet select(String selectFields) {
        // Only plain fields, quoted text and null are read; any other expression reaches
        // getFieldIndex and throws, whereas the platform's select also takes computed expressions.
        String[] items = selectFields.split(",");
        String[] names = new String[items.length];
        List<Function<Object[], Object>> sources = new ArrayList<>(items.length);
        for (int i = 0; i < items.length; i++) {
            String expr = items[i].trim();
            Matcher matcher = ALIAS.matcher(expr);
            names[i] = expr;
            if (matcher.matches()) {
                expr = matcher.group(1).trim();
                names[i] = matcher.group(2);
            }
            if (expr.startsWith("'")) {
                String text = expr.substring(1, expr.length() - 1);
                sources.add(row -> text);
            } else if ("null".equalsIgnoreCase(expr)) {
                sources.add(row -> null);
            } else {
                int index = rowMeta.getFieldIndex(expr);
                sources.add(row -> row[index]);
            }
        }
        List<Object[]> result = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            result.add(sources.stream().map(source -> source.apply(row)).toArray());
        }
        return new DataSet(names, result);
    }

    public GroupbyDataSet groupBy() {
        return new GroupbyDataSet(this, new String[0]);
    }

    public GroupbyDataSet groupBy(String[] groupBy) {
        return new GroupbyDataSet(this, groupBy);
    }

    /**
     * Each entry is a field, optionally followed by asc or desc; nulls sort first.
     */
    public DataSet orderBy(String[] orderBy) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String entry : orderBy) {
            String[] words = entry.trim().split("\\s+");
            int index = rowMeta.getFieldIndex(words[0]);
            Comparator<Object[]> field = (a, b) -> compare(a[index], b[index]);
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? field.reversed() : field);
        }
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(rowMeta.getFieldNames(), sorted);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(String.join(" | ", rowMeta.getFieldNames()));
        for (Object[] row : rows) {
            text.append('\n').append(Arrays.toString(row));
        }
        return text.toString();
    }
}
