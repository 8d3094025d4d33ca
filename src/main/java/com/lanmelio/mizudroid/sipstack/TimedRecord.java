/*
 * Holds one record's kind, code, target endpoint and text fields, stamped with its creation time.
 */
package com.lanmelio.mizudroid.sipstack;

public final class TimedRecord
{
    public int kind = -1;
    public int code = -1;
    public boolean enabled = true;
    public Endpoint target = null;
    public String label = "";
    public String detail = "";
    public long timestamp = 0;
    
    TimedRecord() {
        timestamp = SipSettings.now();
    }
}
