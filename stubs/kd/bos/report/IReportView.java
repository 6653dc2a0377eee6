/* Stand-in for the host report platform's IReportView: a report form as its plug-ins see it. */
package kd.bos.report;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;

public interface IReportView {

    Object getControl(String key);

    void showTipNotification(String tip);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();
}
