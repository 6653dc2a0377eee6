/* Stand-in for the host report platform's ReportColumn: a report column with its field key and caption. */
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;

public class ReportColumn extends AbstractReportColumn {

    private final String fieldKey;
    private LocaleString caption;

    public ReportColumn(String fieldKey, LocaleString caption) {
        this.fieldKey = fieldKey;
        this.caption = caption;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
