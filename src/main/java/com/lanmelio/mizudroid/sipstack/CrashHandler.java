/*
 * Installs a process-wide handler for uncaught exceptions and turns each such exception into a
 * one-line report, which is written to the crash log and then passed to the fatal handler of
 * SipSettings.
 */
package com.lanmelio.mizudroid.sipstack;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{

    public static void install()
    {
        try
        {
           Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
           // Registers the class name under an AWT property as well; any failure in either
           // registration is swallowed, so install() does not throw.
           System.setProperty("sun.awt.exception.handler", CrashHandler.class.getName());
        }
        catch (Throwable e) {}
    }



    public void uncaughtException(Thread thread, Throwable ex)
    {
       try
       {
          String exmess = "";
          String exstack = "";
          try { if(ex != null) exmess = ex.getMessage(); } catch (Throwable e) {}
          try { if(ex != null) exstack = ex.getStackTrace().toString(); } catch (Throwable e) {}
          if(exmess == null) exmess = "null";
          if(exstack == null) exstack = "null";
          String rep = "gexcept" + " " + exmess + " " + exstack;

          SipSettings.logCrash(rep);
          SipSettings.fatal(rep);
       }
       catch(Throwable e){}

    }
}
