/* Stand-in for the host report platform's report view: holds the controls and model, and records the tips shown. */
package kd.bos.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;

/**
 * Keeps controls in a map by key and only records each tip in a list, read back by getTips,
 * instead of showing it.
 */
public class ReportView implements IReportView {

    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final IDataModel model;
    private final Map<String, Object> controls = new HashMap<>();
    private final List<String> tips = new ArrayList<>();

    public ReportView(String formId, IDataModel model) {
        formShowParameter.setFormId(formId);
        this.model = model;
    }

    public void addControl(String key, Object control) {
        controls.put(key, control);
    }

    @Override
    public Object getControl(String key) {
        return controls.get(key);
    }

    @Override
    public void showTipNotification(String tip) {
        tips.add(tip);
    }

    public List<String> getTips() {
        return tips;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }
}
