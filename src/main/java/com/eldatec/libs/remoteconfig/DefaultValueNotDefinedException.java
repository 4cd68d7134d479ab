package com.eldatec.libs.remoteconfig;

/**
 * Thrown by RemoteConfigManager.get for a key that never got a default through setDefault.
 */
public class DefaultValueNotDefinedException extends RuntimeException
{
    public DefaultValueNotDefinedException(String key)
    {
        super("No default value defined for key: " + key);
    }
}
