/* Stand-in for the host report platform's DynamicObject: named values, its primary key under "id". */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String property) {
        return values.get(property);
    }

    public long getLong(String property) {
        Object value = values.get(property);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public DynamicObject getDynamicObject(String property) {
        return (DynamicObject) values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DynamicObject && values.equals(((DynamicObject) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.containsKey("id") ? String.valueOf(getPkValue()) : values.toString();
    }
}
