/*
 * Names the four transports a communication channel can use; WifiConnection passes WIFI.
 */
package app.net;

public enum ConnectionType {
    BLUETOOTH, WIFI, USB, SMS
}
