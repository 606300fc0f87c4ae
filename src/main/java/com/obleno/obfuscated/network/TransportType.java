/*
 * Network transport kinds, each pairing a label string with an integer from getNetworkConstant;
 * declaration order does not follow those integers.
 */
package com.obleno.obfuscated.network;

public enum TransportType {
    TRANSPORT_ETHERNET("ETHERNET", 3),
    TRANSPORT_WIFI("WIFI", 1),
    TRANSPORT_CELLULAR("CELLULAR", 0);
    
    public final String type;
    public final int networkConstant;

    TransportType(String str, int i2) {
        this.type = str;
        this.networkConstant = i2;
    }

    public final int getNetworkConstant() {
        return this.networkConstant;
    }

    public final String getType() {
        return this.type;
    }
}
