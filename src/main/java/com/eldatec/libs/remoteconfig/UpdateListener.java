/*
 * Callbacks invoked around each background configuration fetch attempt.
 */
package com.eldatec.libs.remoteconfig;

public interface UpdateListener
{
    public void onBeforeUpdate();
    public void onUpdateSuccess();
    public void onUpdateFailure();
}
