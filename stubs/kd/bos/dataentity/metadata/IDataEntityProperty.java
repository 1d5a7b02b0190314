/* Stand-in for the form platform: a field as events name it. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
