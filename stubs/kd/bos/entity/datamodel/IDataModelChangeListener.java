/* Stand-in for the host report platform's IDataModelChangeListener: told of each change of a field's value. */
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public interface IDataModelChangeListener {

    void propertyChanged(PropertyChangedArgs e);
}
