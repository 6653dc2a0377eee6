/* Stand-in for the host report platform's ListShowParameter: how a list (an F7 picker) is shown. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private boolean showApproved = true;

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public boolean isShowApproved() {
        return showApproved;
    }

    public void setShowApproved(boolean showApproved) {
        this.showApproved = showApproved;
    }
}
