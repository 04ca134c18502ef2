/*
 * Carries the device code, name, type and token that identify one device of a user. All fields are
 * filled through setters, and this class gives none of them back.
 */
package com.meldero.dao;

/**
 * Request body that removes this device from a user's devices.
 */
public class DeviceDelete {
    private String DeviceCode;
    private String DeviceName;
    private String Token;
    private String DeviceType;

    public void setDeviceCode(String deviceCode) {
        DeviceCode = deviceCode;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public void setToken(String token) {
        Token = token;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }
}
