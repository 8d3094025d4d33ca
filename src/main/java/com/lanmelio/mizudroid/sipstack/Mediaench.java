/*
 * Loads the speex_jni native library on a background thread and wraps the native speex calls, so
 * they run only after this instance has loaded it, with the calls serialised on the lock object.
 * The constructor starts the thread only when no load has been tried yet and run is true. run
 * loads the library and then idles until the static stopRequested flag is set by destroy().
 */
package com.lanmelio.mizudroid.sipstack;

public class Mediaench extends Thread
{
   static boolean stopRequested = false;
   /**
    * The static libraryState is shared by all instances and tells isLibraryLoaded() whether any
    * loadLibrary() succeeded, while speexState below belongs to one instance; the speex wrappers
    * check only speexState.
    */
   static int libraryState = 0; //0 not initialized, 1 loading, 2 error, >2 loaded
   SipSettings engine = null;
   int speexState = 0;           //0 nao inicializado, 1 loading, 2 erro, 3 carregado

   static boolean volumeChecked = false;
 
   int speexMode = 0;


   public native static int GDestroy(int slot);

   //Speex
   public native static int GMizuSpeexInit(int handle, int frame_size, int sampling_rate, int complexity, int quality, int vbr, float vad_level, int vad_min_freq, int vad_flags);
   public native static int GMizuSpeexDestroy(int handle);
   public native static int GMizuSpeexProcess(int handle, byte[] src, int src_offset, byte[] res, int res_offset);

   public native static int GAudioCheckVolume(int force);
 
   public Object lock = null;


   /**
    * MediachMode is stored as speexMode; with run false the instance has not loaded the library,
    * and the speex wrappers return 0 until loadLibrary() succeeds.
    */
   public Mediaench(SipSettings e,int MediachMode,boolean run)
   {
      try
      {
         engine = e;
         if (speexMode < 0) speexMode = 0;
         speexMode = MediachMode;

         lock = new Object();
         if (libraryState <= 0)
         {
            if(run == true)start();  // calls run() in a new thread
         }
      }
      catch(Throwable ex)
      {
         engine.log(3,"mediaench.ctor",ex);
      }
   }
   
   /**
    * Skips the log call when the engine's logLevel is below 5.
    */
   private void logMessage(String message)
   {
      if (engine != null && 5 <= engine.logLevel)            
        engine.log(5,message + " [mediaench]");
   }

   static boolean isLibraryLoaded()
   {
      return (libraryState >= 3); 
   }

   public final int speexDestroy(int slot)
   {
      if (speexState < 3) return 0;
      synchronized(lock)
      {
         return GMizuSpeexDestroy(slot);
      }
   }

   public final int speexInit(int slot, int sampling_rate, int spx_framesize, int cpu_tradeoff, int vbr, int quality, float vad_activity_probability, int vad_min_freq, int vad_flags)
   {
      if (speexState < 3) return 0;

      synchronized(lock)
      {
        // Passes frame size before sampling rate, the order of the native declaration, although
        // this method takes them the other way round.
        return GMizuSpeexInit(slot, spx_framesize, sampling_rate, cpu_tradeoff, quality, vbr, vad_activity_probability, vad_min_freq, vad_flags);
      }
   }


   public final int speexProcess(int slot, byte[] buff, int p1, byte[] buff2, int p2)
   {
      if (speexState < 3) return 0;

      synchronized(lock)
      {
         return GMizuSpeexProcess(slot, buff, p1, buff2, p2);
      }
   }


   public final void checkVolume()
   {
      if (!volumeChecked)
      {
         try
         {
           // Set first, so later calls on any instance return at once, whether the native check
           // ran, was skipped or threw.
           volumeChecked = true; //check only once
           if (speexState >= 4)
           {
             if (SipSettings.volumeCheckLevel > 0) GAudioCheckVolume(0);
           }
         }
         catch(Throwable t)
         {
         }
      }
   }

   public final synchronized boolean loadLibrary()
   {
      try
      {
         // Returns true only when this instance has already loaded; state 1 (loading) or 2
         // (failed) returns false without a new attempt, so a failed load is not retried on this
         // instance.
         if (speexState >= 3) return true;
         if (speexState > 0) return false;

         libraryState = 1;
         speexState = 1;
         System.loadLibrary("speex_jni");
         libraryState = 3;
         speexState = 3;
      }
      catch(Throwable loadError)
      {
         // Any Throwable, such as UnsatisfiedLinkError when the library is absent, is logged and
         // marks both states as failed.
         engine.log(3,"mediaench.loadlib " + SipSettings.intToString(speexState),loadError);
         libraryState = 2;
         speexState = 2;
      }
      return false;
   }

   //signals the worker thread to stop
   public final synchronized void destroy()
   {

      try
      {
         // stopRequested is static, so this ends the wait loop of every running instance.
         stopRequested = true;
         libraryState = 1;
         speexState = 1;
         if(isLibraryLoaded()) GDestroy(0);
      }
      catch(Throwable t){}
   }

   public void run()
   {
      try
      {
        engine.markThreadBegin("mediaench1");

        logMessage("EVENT,mediaench thread start");
        CrashHandler.install();

        loadLibrary();

        logMessage("EVENT,mediaench thread stop");

      }
      catch(Throwable e)
      {
        try{ engine.log(3,"mediaench.run",e); } catch(Throwable t){ SipSettings.fatal("FATALCATCH: gf45t44"); return;}
      }

      try
      {
        engine.markThreadProgress("mediaench122");
        // Polls every 100 ms; an interrupt also ends the loop, through the catch below.
        while (stopRequested==false)
        {
           sleep(100);  //wait to stop
        }
      }
      catch(Throwable t){}


   }

   
}
