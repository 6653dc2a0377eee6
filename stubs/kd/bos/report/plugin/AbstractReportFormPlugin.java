/* Stand-in for the host report platform's AbstractReportFormPlugin: the events of a report's filter form. */
package kd.bos.report.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.report.IReportView;

/**
 * Each event hook here is empty and verifyQuery always passes; getModel goes through the view, so
 * setView must come first.
 */
public abstract class AbstractReportFormPlugin implements IDataModelChangeListener {

    private IReportView view;

    public void setView(IReportView view) {
        this.view = view;
    }

    public IReportView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void setMergeColums(List<String> columns) {
    }
}
