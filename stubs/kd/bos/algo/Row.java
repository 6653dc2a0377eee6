/* Stand-in for the host report platform's Row: one row of a DataSet, read by field name. */
package kd.bos.algo;

public class Row {

    private final RowMeta rowMeta;
    private final Object[] values;

    Row(RowMeta rowMeta, Object[] values) {
        this.rowMeta = rowMeta;
        this.values = values;
    }

    public Object get(String field) {
        return values[rowMeta.getFieldIndex(field)];
    }
}
