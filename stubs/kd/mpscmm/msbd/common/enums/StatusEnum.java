/* Stand-in for the host platform's StatusEnum: bill statuses; the stand-in has only the audited one. */
package kd.mpscmm.msbd.common.enums;

public enum StatusEnum {

    AUDIT("C");

    private final String value;

    StatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
