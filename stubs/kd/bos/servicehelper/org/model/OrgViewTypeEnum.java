/* Stand-in for the host report platform's OrgViewTypeEnum: the views an org is seen in. */
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {

    IS_ORGUNIT("01");

    private final String viewType;

    OrgViewTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
