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
        if (throwIfMissing) {
            getFieldIndex(name);
        }
        return Arrays.asList(fieldNames).contains(name) ? new Field() : null;
    }

    int getFieldIndex(String name) {
        int index = Arrays.asList(fieldNames).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("No field " + name);
        }
        return index;
    }

    int[] getFieldIndexes(String[] names) {
        return Arrays.stream(names).mapToInt(this::getFieldIndex).toArray();
    }
}
