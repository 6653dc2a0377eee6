/* Stand-in for the host report platform's FormShowParameter: how a form is shown, with its form id. */
package kd.bos.form;

public class FormShowParameter {

    private String formId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
