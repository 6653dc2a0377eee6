/* Stand-in for the host report platform's IDataEntityProperty: a field of a form, known by its name. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
