/* Stand-in for the host report platform's TableDefine: the id of the table an entity's entry is kept in. */
package kd.bos.entity.botp.runtime;

public class TableDefine {

    private final Long tableId;

    public TableDefine(Long tableId) {
        this.tableId = tableId;
    }

    public Long getTableId() {
        return tableId;
    }
}
