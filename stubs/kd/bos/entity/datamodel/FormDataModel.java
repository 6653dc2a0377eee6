/* Stand-in for the host report platform's form model: fields of kind basedata, mulbasedata or date. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class FormDataModel implements IDataModel {

    private final Map<String, String> fieldKinds;
    private final Map<String, Object> values = new HashMap<>();
    private final List<IDataModelChangeListener> listeners = new ArrayList<>();

    public FormDataModel(Map<String, String> fieldKinds) {
        this.fieldKinds = fieldKinds;
    }

    public void addDataModelChangeListener(IDataModelChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public Object getValue(String key) {
        return values.get(key);
    }

    /**
     * A basedata field takes an id, a mulbasedata field an array of ids; each listener is told of the change.
     */
    @Override
    public void setValue(String key, Object value) {
        if (value instanceof Number) {
            // A number becomes an object holding only its id, for any field kind, whereas the
            // platform loads the base data record of that id.
            value = baseData(value);
        } else if (value instanceof Object[] && "mulbasedata".equals(fieldKinds.get(key))) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object id : (Object[]) value) {
                DynamicObject row = new DynamicObject();
                row.set("fbasedataid_id", id);
                row.set("fbasedataid", baseData(id));
                rows.add(row);
            }
            value = rows;
        }
        Object oldValue = values.put(key, value);
        PropertyChangedArgs args = new PropertyChangedArgs(() -> key, new ChangeData[] {new ChangeData(oldValue, value)});
        for (IDataModelChangeListener listener : listeners) {
            listener.propertyChanged(args);
        }
    }

    private static DynamicObject baseData(Object id) {
        DynamicObject baseData = new DynamicObject();
        baseData.set("id", id);
        return baseData;
    }
}
