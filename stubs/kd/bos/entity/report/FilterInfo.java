/* Stand-in for the host report platform's FilterInfo: the values of the filter form's head fields. */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class FilterInfo {

    private final List<FilterItemInfo> headFilters = new ArrayList<>();

    public void addFilterItem(String propName, Object value) {
        headFilters.add(new FilterItemInfo(propName, value));
    }

    public List<FilterItemInfo> getHeadFilters() {
        return headFilters;
    }

    public Object getValue(String propName) {
        for (FilterItemInfo item : headFilters) {
            if (item.getPropName().equals(propName)) {
                return item.getValue();
            }
        }
        return null;
    }

    public DynamicObject getDynamicObject(String propName) {
        return (DynamicObject) getValue(propName);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String propName) {
        return (DynamicObjectCollection) getValue(propName);
    }

    public Date getDate(String propName) {
        return (Date) getValue(propName);
    }
}
