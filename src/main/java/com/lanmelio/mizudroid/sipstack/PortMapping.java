/*
 * Tracks one client mapping: its address, counters, timestamps and up to six Closeable mapping
 * handles. isAlive judges liveness from the inbound, keepalive and probe timestamps against the
 * SipSettings clock. isConnected adds a UPnP-handle check and a fresh-keepalive check on top of
 * it. destroy marks the object dead before closing the handles.
 */
package com.lanmelio.mizudroid.sipstack;

import java.io.Closeable;

public final class PortMapping {

    public String label = "";
    public int priority = 0;
    Closeable upnpMapping = null;
    Closeable natMapping = null;
    Closeable pmpMapping = null;
    Closeable tcpMapping = null;
    Closeable udpMapping = null;
    Closeable relayMapping = null;
    public String ip = "";
    public int port = 0;
    public int successCount = 0;
    public int errorCount = 0;
    public int attempts = 0;
    long sendStart = 0;
    long sentBytes = 0;
    long recvBytes = 0;
    public long connectTime = 0;
    public long probeTime = 0;
    public long inboundStart = 0;
    public long inboundEnd = 0;
    public long keepaliveTime = 0;
    public long creationTime = 0;
    SipSettings owner = null;
    /**
     * Has a floor of 130 s, and the constructor raises it to baseTimeout + 10 s when that is
     * larger. For example, baseTimeout 150000 gives 160000, while baseTimeout 100000 keeps 130000.
     */
    long timeout = 130000L;
    boolean active = false;
    boolean destroyed = false;
    CallContext peer = null;

    public long bytesIn = 0;
    public long bytesOut = 0;

    public PortMapping(SipSettings a_owner)
    {
        creationTime = SipSettings.now();
        owner = a_owner;

        if (owner.baseTimeout + 10000L > timeout)
            timeout = owner.baseTimeout + 10000L;
    }

    final String describe()
    {
        return "client: "+ip+":"+SipSettings.intToString(port)+" "+label+" "+SipSettings.str((SipSettings.now() - connectTime)/1000);
    }

    final boolean isAlive()
    {
        if (inboundStart == 0 || destroyed) return false;

        // Inbound is still open when no end is recorded or the end predates the latest start. It
        // then counts as alive for 120 s after start, and after that only while a keepalive is
        // under 120 s old or a probe is under 60 s old.
        if (inboundEnd == 0 || inboundEnd < inboundStart) {
            if(SipSettings.now() - inboundStart < 120000L) return true;
            else {

                if (keepaliveTime != 0 && SipSettings.now() - keepaliveTime < 120000L) return true;

                if (probeTime != 0 && (SipSettings.now() - probeTime < 60000L)) return true; //was active in last 60 sec

                return false;
            }
        }
        else {
            // Once inbound has ended, only a keepalive newer than the end and under 5 s old
            // counts.
            if (keepaliveTime != 0  && keepaliveTime > inboundEnd && (SipSettings.now() - keepaliveTime < 5000L)) return true;
            else return false;
        }

    }

    /**
     * Requires a UPnP handle, a true isAlive and a keepalive under 5 s old.
     */
    final boolean isConnected()
    {
        if (upnpMapping != null) {
            if (isAlive() && keepaliveTime!=0 && (SipSettings.now()-keepaliveTime<5000)) return true;
            else return false;
        }
        else
            return false;
    }

    final void destroy()
    {
        try {
            // Set before closing, so isAlive returns false even if a close throws. A throwing
            // close skips the remaining closes and the nulling, and the exception is logged at
            // level 3.
            destroyed = true;
            
            if (upnpMapping != null)
                upnpMapping.close();
            if (natMapping != null)
                natMapping.close();
            if (pmpMapping != null)
                pmpMapping.close();
            if (tcpMapping != null)
                tcpMapping.close();
            if (udpMapping != null)
                udpMapping.close();
            if (relayMapping != null)
                relayMapping.close();

            upnpMapping = null;
            natMapping = null;
            pmpMapping = null;
            tcpMapping = null;
            udpMapping = null;
            relayMapping = null;
            
        } catch (Throwable ex) {
            owner.log(3, "portmap.Destroy", ex);
        }

    }

}
