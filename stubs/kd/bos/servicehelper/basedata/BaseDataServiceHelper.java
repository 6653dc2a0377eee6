/* Stand-in for the host report platform's BaseDataServiceHelper: the base data an org may use is the base data of that use org. */
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, List<Long> orgIds, boolean checkControl) {
        return new QFilter("useorg.id", "in", orgIds);
    }
}
