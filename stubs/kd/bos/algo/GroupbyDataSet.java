/* Stand-in for the host report platform's GroupbyDataSet: sums fields per group, in memory. */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {

    private final DataSet source;
    private final String[] groupBy;
    private final List<String> sumFields = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] groupBy) {
        this.source = source;
        this.groupBy = groupBy;
    }

    public GroupbyDataSet sum(String field) {
        sumFields.add(field);
        return this;
    }

    /**
     * One row per group, in the order the groups first appear: the group fields, then the sums.
     */
    public DataSet finish() {
        int[] groupIndexes = source.rowMeta.getFieldIndexes(groupBy);
        int[] sumIndexes = source.rowMeta.getFieldIndexes(sumFields.toArray(new String[0]));
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : source.rows) {
            List<Object> key = new ArrayList<>();
            for (int index : groupIndexes) {
                key.add(row[index]);
            }
            Object[] group = groups.computeIfAbsent(key, k -> k.toArray(new Object[groupBy.length + sumIndexes.length]));
            for (int i = 0; i < sumIndexes.length; i++) {
                Object value = row[sumIndexes[i]];
                if (value != null) {
                    BigDecimal sum = (BigDecimal) group[groupBy.length + i];
                    group[groupBy.length + i] = new BigDecimal(value.toString()).add(sum == null ? BigDecimal.ZERO : sum);
                }
            }
        }
        List<String> names = new ArrayList<>(Arrays.asList(groupBy));
        names.addAll(sumFields);
        return new DataSet(names.toArray(new String[0]), new ArrayList<>(groups.values()));
    }
}
