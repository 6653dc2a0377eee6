/* Stand-in for the host report platform's IDataModel: the values of a form's fields. */
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);
}
