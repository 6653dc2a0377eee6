/* Stand-in for the host report template engine's SrcBlockConf: a source block, its data filter and column maps. */
package kd.bplat.scmc.report.conf;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class SrcBlockConf {

    private final String srcEntity;
    private final Map<String, String> repoColSrcColMap;
    private final Map<String, String> repoColFullSrcColMap;
    private QFilter dataFs;

    /**
     * @param repoColSrcColMap report column to source column
     */
    public SrcBlockConf(String srcEntity, Map<String, String> repoColSrcColMap, Map<String, String> repoColFullSrcColMap) {
        this.srcEntity = srcEntity;
        this.repoColSrcColMap = repoColSrcColMap;
        this.repoColFullSrcColMap = repoColFullSrcColMap;
    }

    public String getSrcEntity() {
        return srcEntity;
    }

    public QFilter getDataFs() {
        return dataFs;
    }

    public void setDataFs(QFilter dataFs) {
        this.dataFs = dataFs;
    }

    public Map<String, String> getRepoColSrcColMap() {
        return repoColSrcColMap;
    }

    public Map<String, String> getRepoColFullSrcColMap() {
        return repoColFullSrcColMap;
    }
}
