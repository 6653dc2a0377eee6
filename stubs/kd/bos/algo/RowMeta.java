/* Stand-in for the host report platform's RowMeta: the field names of a DataSet. */
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {

    private final String[] fieldNames;

    RowMeta(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }

    /**
     * The field of that name, or null when the DataSet has none.
     */
    public Field getField(String name, boolean throwIfMissing) {
        int index = Arrays.asList(fieldNames).indexOf(name);
        if (index < 0 && throwIfMissing) {
            throw new IllegalArgumentException("No field " + name);
        }
        return index < 0 ? null : new Field();
    }

    int getFieldIndex(String name) {
        getField(name, true);
        return Arrays.asList(fieldNames).indexOf(name);
    }
}
