/*
 * Lets a configuration object absorb values from another instance of its type.
 */
package com.eldatec.libs.remoteconfig;

public interface DataMerger<T>
{
    public void mergeData(T data);
}
