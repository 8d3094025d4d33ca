/*
 * Holds a peer endpoint's name, URI, port, update time and linked call.
 */
package com.lanmelio.mizudroid.sipstack;

public final class EndpointInfo {

    public String displayName = "";
    public String uri = "";
    public int port = 0;
    public long lastUpdated = 0;
    CallContext peer = null;
    
}
