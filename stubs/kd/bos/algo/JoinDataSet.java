/* Stand-in for the host report platform's join builder: a left join of two DataSets, in memory. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private String leftField;
    private String rightField;
    private String[] leftSelect;
    private String[] rightSelect;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        this.leftField = leftField;
        this.rightField = rightField;
        return this;
    }

    public JoinDataSet select(String[] leftSelect, String[] rightSelect) {
        this.leftSelect = leftSelect;
        this.rightSelect = rightSelect;
        return this;
    }

    /**
     * One row per matching right row, or one row with nulls on the right where none matches.
     */
    public DataSet finish() {
        int leftKey = left.rowMeta.getFieldIndex(leftField);
        int rightKey = right.rowMeta.getFieldIndex(rightField);
        int[] leftIndexes = left.rowMeta.getFieldIndexes(leftSelect);
        int[] rightIndexes = right.rowMeta.getFieldIndexes(rightSelect);
        List<Object[]> rows = new ArrayList<>();
        for (Object[] leftRow : left.rows) {
            List<Object[]> matches = new ArrayList<>();
            for (Object[] rightRow : right.rows) {
                if (leftRow[leftKey] != null && DataSet.compare(leftRow[leftKey], rightRow[rightKey]) == 0) {
                    matches.add(rightRow);
                }
            }
            if (matches.isEmpty()) {
                matches.add(new Object[right.rowMeta.getFieldNames().length]);
            }
            for (Object[] rightRow : matches) {
                Object[] row = new Object[leftIndexes.length + rightIndexes.length];
                for (int i = 0; i < leftIndexes.length; i++) {
                    row[i] = leftRow[leftIndexes[i]];
                }
                for (int i = 0; i < rightIndexes.length; i++) {
                    row[leftIndexes.length + i] = rightRow[rightIndexes[i]];
                }
                rows.add(row);
            }
        }
        String[] names = new String[leftSelect.length + rightSelect.length];
        System.arraycopy(leftSelect, 0, names, 0, leftSelect.length);
        System.arraycopy(rightSelect, 0, names, leftSelect.length, rightSelect.length);
        return new DataSet(names, rows);
    }
}
