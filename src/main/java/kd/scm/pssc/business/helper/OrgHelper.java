/*
 * Looks up the orgs the current user is granted on a form under an org view type, by querying
 * perm_orggrant rows that match the request context's user id, the given form id and the view
 * type.
 */
package kd.scm.pssc.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Org permissions of the current user.
 */
public class OrgHelper {

    /**
     * 当前用户在该表单上有权限的组织
     *
     * @param formId   表单
     * @param viewType 组织视图类型
     * @param view
     * @return 组织ID，按ID排序
     */
    public static List<Long> getHasPermissionOrg(String formId, String viewType, IReportView view) {
        QFilter[] filters = new QFilter[] {new QFilter("userid", "=", RequestContext.get().getCurrUserId()),
                new QFilter("formid", "=", formId), new QFilter("viewtype", "=", viewType)};
        List<Long> orgIds = new ArrayList<>();
        // The view argument is not read. Each row's org is cast to Long, and the list keeps the
        // query's order by org, so the caller gets ids in ascending order.
        for (Row row : QueryServiceHelper.queryDataSet(OrgHelper.class.getName(), "perm_orggrant", "org", filters, "org")) {
            orgIds.add((Long) row.get("org"));
        }
        return orgIds;
    }
}
