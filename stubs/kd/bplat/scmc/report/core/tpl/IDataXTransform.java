/* Stand-in for the host report template engine's IDataXTransform: turns the rows once the sum rows are added. */
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algo.DataSet;

public interface IDataXTransform {

    DataSet doTransform(DataSet srcData);
}
