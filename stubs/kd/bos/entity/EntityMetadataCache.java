/* Stand-in for the host report platform's EntityMetadataCache: metadata rows of the tables t_meta_tabledefine and t_meta_linkset. */
package kd.bos.entity;

import java.util.Iterator;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.runtime.TableDefine;

public class EntityMetadataCache {

    /**
     * The table of that entity's entry, or null when no row defines it.
     */
    public static TableDefine loadTableDefine(String entity, String entryKey) {
        Iterator<Row> rows = DB.queryDataSet(EntityMetadataCache.class.getName(), new DBRoute("meta"),
                "select tableid from t_meta_tabledefine where entity = ? and entrykey = ?", new Object[] {entity, entryKey}).iterator();
        return rows.hasNext() ? new TableDefine((Long) rows.next().get("tableid")) : null;
    }

    /**
     * The link set of that target entity, or null when no row defines it.
     */
    public static LinkSetElement getLinkSet(String entity) {
        Iterator<Row> rows = DB.queryDataSet(EntityMetadataCache.class.getName(), new DBRoute("meta"),
                "select trackertable from t_meta_linkset where entity = ?", new Object[] {entity}).iterator();
        return rows.hasNext() ? new LinkSetElement((String) rows.next().get("trackertable")) : null;
    }
}
