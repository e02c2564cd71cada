/*
 * Chooses whether found devices go to listeners or trigger automatic reconnection.
 */
package cc.dornelia.cloudterracelibary.ble.client;

public enum ConnectMode {
    CONNECT_NORMAL,
    CONNECT_AUTO
}
