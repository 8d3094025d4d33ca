/*
 * Per-server record of type, round-trip figures, proxy fields and three persisted counters.
 * loadStats and saveStats move tryCount, connectCount and workingCount through the owning
 * SipSettings, under keys that start with encv2_srv_ plus serverKey. resetStats zeroes two of
 * those counters and then saves. Each instance takes a 1-based index from a static counter shared
 * by all instances.
 */
package com.lanmelio.mizudroid.sipstack;

public final class ServerState {

    static int instanceCount = 0;

    boolean enabled = false;
    int type = 0;  //server type, see typeName
    int lastError = -3;
    String serverName = "";
    String serverKey = "";
    byte payload[] = null;
    
    int bestRtt = -1;
    int lastRtt = -1;
    int avgRtt = -1;
    int maxRtt =  -1;
    
    String proxyHost = "";
    String proxyUser = "";

    int tryCount = 0;
    int failCount = 0;
    int connectCount = 0;
    int workingCount = 0;

    int pingInterval = -1;
    int lastTime = -1;

    SipSettings owner = null;
    int instanceIndex = 0;

    
    public ServerState(SipSettings a_owner)
    {
        owner = a_owner;
        
        instanceCount++;
        instanceIndex = instanceCount;
    }

    static boolean isMainOrBackupType(int a_type)
    {
        return a_type==1 || a_type==2;
    }

    final String typeName(int a_type)
    {
        String str;

        // Types 1 to 7 are named directly, and anything else falls back to the instance's own
        // type. So typeName(-1) with type 3 yields SRV_MAIN, and a stored type outside 0 to 8
        // yields SRV_INVALID.
        if (a_type <=0 || a_type >= 8) a_type = type;
        
        switch (a_type)
        {
            case 0: str = "SRV_UNKNOWN";
                break;
            case 1: str = "SRV_MAIN_FIN";
                break;
            case 2: str = "SRV_BACKUP_FIN";
                break;
            case 3: str = "SRV_MAIN";
                break;
            case 4: str = "SRV_ALTIP";
                break;
            case 5: str = "SRV_BACKUP";
                break;
            case 6: str = "SRV_JPROXY_BUILTIN";
                break;
            case 7: str = "SRV_JPROXY_DYNAMIC";
                break;
            case 8: str = "SRV_MAX";
                break;
            default: str = "SRV_INVALID";
                break;
        }

        return str;
    }

    final void loadStats()
    {
        String key = "encv2_srv_"+serverKey+"_";
        tryCount = owner.getIntSetting(key+"stat_trycount", tryCount);
        connectCount = owner.getIntSetting(key+"stat_connect", connectCount);
        workingCount = owner.getIntSetting(key+"stat_working", workingCount);

        // Counters beyond ±40 are divided by 3 using integer division, so connectCount 45 and
        // workingCount 10 become 15 and 3. Both counters are scaled when either one is out of
        // range.
        if (connectCount > 40 || connectCount < -40 || workingCount > 40 || workingCount < -40) { //scale down large counters
            connectCount /= 3;
            workingCount /= 3;
        }
    }

    final void saveStats()
    {
        String key = "encv2_srv_"+serverKey+"_";
        owner.saveSetting(key+"stat_trycount", tryCount);
        owner.saveSetting(key+"stat_connect", connectCount);
        owner.saveSetting(key+"stat_working", workingCount);
    }

    /**
     * tryCount is kept; only the two success counters are cleared and then saved.
     */
    final void resetStats()
    {
        connectCount = 0;
        workingCount = 0;
        saveStats();
    }

     final String currentTypeName()
    {
        return typeName(-1);
    }

    final boolean isMainOrBackup()
    {
        return type==1 || type==2;
    }

}
