/* Stand-in for the host report platform's LinkSetElement: the link set of a bill, with its tracker table. */
package kd.bos.entity;

public class LinkSetElement {

    private final String trackerTable;

    public LinkSetElement(String trackerTable) {
        this.trackerTable = trackerTable;
    }

    public String getTrackerTable() {
        return trackerTable;
    }
}
