/* Stand-in for the host report platform's QueryServiceHelper: reads an entity's rows from the table named after it. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * @param selectFields comma separated, each "field", "field alias" or "field as alias"
     * @param orderBy      comma separated fields, or null
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        StringJoiner columns = new StringJoiner(",");
        for (String item : selectFields.split(",")) {
            String[] words = item.trim().split("\\s+");
            columns.add("\"" + words[0] + "\" as \"" + words[words.length - 1] + "\"");
        }
        StringBuilder sql = new StringBuilder("select " + columns + " from \"" + entity + "\" where 1=1");
        List<Object> params = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            sql.append(" and (").append(filter.toSql(params)).append(')');
        }
        if (orderBy != null) {
            sql.append(" order by \"").append(orderBy.replace(",", "\",\"")).append('"');
        }
        return DB.queryDataSet(algoKey, null, sql.toString(), params.toArray());
    }
}
