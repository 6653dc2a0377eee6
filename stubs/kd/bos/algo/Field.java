/* Stand-in for the host report platform's Field: one field of a RowMeta. */
package kd.bos.algo;

public class Field {
}
