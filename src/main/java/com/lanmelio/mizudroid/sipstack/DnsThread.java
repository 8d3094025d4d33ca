/*
 * Runs one host lookup through SipSettings.resolveHost on its own thread named DNS, keeping the
 * engine's activeDnsCount raised while the lookup is in progress.
 */
package com.lanmelio.mizudroid.sipstack;

//resolves a host in the background
public final class DnsThread extends Thread
{
  SipSettings engine = null;
  String host = "";

  public DnsThread(SipSettings Se,String Shost)
  {
     super();
     setName("DNS");
     engine = Se;
     host = Shost;
  }

  public final void run()
  {

     try
     {
        CrashHandler.install();

        engine.activeDnsCount++;

        try
        {
           // A lookup error is logged here, so the counter below is still lowered.
           engine.resolveHost(host,false,true);
        }
        catch(Throwable e)
        {
           engine.log(2,"DNSThread",e);
        }

        engine.activeDnsCount--;

     }
     catch(Throwable e)
     {
       SipSettings.fatal("FATALCATCH: g4v43wrfcw");
     }

  }



} //class DnsThread
