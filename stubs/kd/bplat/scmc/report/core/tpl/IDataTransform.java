/* Stand-in for the host report template engine's IDataTransform: turns the report's rows into new rows. */
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algo.DataSet;

public interface IDataTransform {

    DataSet doTransform(DataSet srcData);
}
