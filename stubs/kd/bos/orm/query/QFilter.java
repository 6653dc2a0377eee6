/* Stand-in for the host report platform's QFilter: a condition on a property, turned into a parameterised WHERE. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    /**
     * @param compare one of =, in, >=, <=
     */
    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    /**
     * A condition given as text; only "1=1" is used.
     */
    public static QFilter of(String expression) {
        return new QFilter(expression, null, null);
    }

    /**
     * Adds the condition to this filter, and returns it.
     */
    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /**
     * The condition as SQL over quoted column names, with its values added to params.
     */
    public String toSql(List<Object> params) {
        String sql;
        if (compare == null) {
            sql = property;
        } else if ("in".equalsIgnoreCase(compare)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value)
                    : value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
            StringJoiner marks = new StringJoiner(",", "\"" + property + "\" in (", ")");
            for (Object item : values) {
                marks.add("?");
                params.add(item);
            }
            sql = values.isEmpty() ? "1=0" : marks.toString();
        } else if (Arrays.asList("=", ">=", "<=").contains(compare)) {
            sql = "\"" + property + "\" " + compare + " ?";
            params.add(value);
        } else {
            throw new UnsupportedOperationException(compare);
        }
        for (QFilter filter : ands) {
            sql = sql + " and (" + filter.toSql(params) + ")";
        }
        return sql;
    }

    @Override
    public String toString() {
        String text = compare == null ? property : property + " " + compare + " "
                + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        for (QFilter filter : ands) {
            text = text + " and (" + filter + ")";
        }
        return text;
    }
}
