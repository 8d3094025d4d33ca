/*
 * Downloads one file from an ftp URL on its own thread, either into a local file or, when the
 * engine's ftpStreamPosition is nonzero, appended as text to the engine's ftpBuffer. The run
 * method first fills in an empty file name, local path and URL, then puts the file name into the
 * URL, streams the data and resets ftpStreamPosition. At the end it calls onFileDownloaded when
 * bytes arrived, or reportFailure when none did. loadstage records how far it got, so the error
 * logs show the failing step.
 */
package com.lanmelio.mizudroid.sipstack;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

//download a file from ftp
//If url is empty the configured ftp url is used,
//a FILENAME marker in the url is replaced with the file name

public final class FtpDownloadThread extends Thread
{
  SipSettings engine = null;
  String url = "";
  String fileName = "";
  String localPath = "";
  /**
   * The constructor only sets 0; with any other value a successful download is not announced
   * through onFileDownloaded.
   */
  int notifyMode = 0; //0 - notify the engine about the downloaded file


  public FtpDownloadThread(SipSettings e, String Surl, String SfileName, String SlocalPath)
  {
    engine = e;
    url = Surl;
    fileName = SfileName;
    localPath = SlocalPath;
    notifyMode = 0;
  }

  public final void run()
  {
    BufferedInputStream conin = null;
    FileOutputStream fis = null;
    int loaded = 0;
    int loadstage = 1;


    try
    {
      try
      {
        CrashHandler.install();
        setName("FTPDown");
        engine.markThreadBegin("ftp8");

        loadstage = 2;

        if (fileName.length() <= 0)
        {
          if (url.length() > 0 && url.lastIndexOf(engine.pathSeparator) >= 0) fileName = url.substring(url.lastIndexOf(engine.pathSeparator) + 1);
            else  
              fileName = url;
        }

        // An empty local path follows the same rule applied to the file name, so a name without a
        // separator becomes the local path as it is.
        if (localPath.length() <= 0)
        {
          if (fileName.length() > 0 && fileName.lastIndexOf(engine.pathSeparator) >= 0) localPath = fileName.substring(fileName.lastIndexOf(engine.pathSeparator) + 1);
            else  
              localPath = fileName;
        }

        if (url.length() <= 0) url = engine.defaultFtpUrl;

        // With no configured URL, accounts of type 2 or above fall back to a built-in server URL
        // on port 27 that has a FILENAME marker.
        if (url.length() <= 0 && engine.accountType >= 2)
        {
          url = "ftp://ftpfiles:" + engine.decodeValue("encrypted__3__FiIQWVgCExRoAw8MVFYA") + "@" + engine.serverHost + ":27" + "/FILENAME";
        }

        int ftpnamepos = url.indexOf("FILENAME");
        if (ftpnamepos > 0)
        {
          loadstage = 5;
          url = url.substring(0, ftpnamepos) + fileName + url.substring(ftpnamepos + 8);
        }
        else
          if (url.length() > 0) url = url + "/" + fileName;
            else
              url = fileName;

        // ;type=i asks the ftp URL handler for a binary transfer.
        if (url.indexOf("type=") <= 0) url = url + ";type=i";

        //keep the credentials out of the log
        String logurl = url;
        if (logurl.indexOf("@") > 0) logurl = logurl.substring(logurl.indexOf("@"));

        engine.log(engine.eventLevel,"EVENT, ftp download from: " + logurl + " to file: " + localPath);

        try
        {
           loadstage = 7;
           URL ftpurl = new URL(url);
           loadstage = 8;
           URLConnection ftpcon = ftpurl.openConnection();
           loadstage = 9;
           ftpcon.setConnectTimeout(10000);
           ftpcon.setReadTimeout(10000);
           ftpcon.setAllowUserInteraction(false);
           loadstage = 10;
           conin = new BufferedInputStream(ftpcon.getInputStream());
           loadstage = 11;
           if (engine.ftpStreamPosition == 0)
           {
             fis = new FileOutputStream(localPath);
           }

           loadstage = 12;
           byte[] buf = new byte[1024];
           int bytesRead = 0;
           while ((bytesRead = conin.read(buf)) >= 0)
           {
             if (engine.ftpStreamPosition != 0)
             {
               engine.ftpBuffer += SipSettings.bytesToString(buf, 0, bytesRead);
             }
             else
             {
               if (fis != null) fis.write(buf, 0, bytesRead);
             }
             loaded += bytesRead;
           }
           loadstage = 13;
        }
        catch (Throwable e)
        {
          engine.log(2,"ftp dowload error A (" + SipSettings.intToString(loadstage) + ")",e);
        }

        try
        {
          if (fis != null) fis.close();
          if (conin != null) conin.close();
        }
        catch (Throwable ex) {}

        // Reset here and again in the outer block, so a failure at any step still clears stream
        // mode for the next download.
        engine.ftpStreamPosition = 0;

        if (loaded > 0) engine.log(engine.eventLevel,"EVENT, ftp download finished successfully " + SipSettings.intToString(loaded) + " bytes from " + logurl + " to file: " + localPath);
        else
          engine.log(2,"WARNING, ftp download failed from " + logurl + " to file: " + localPath);              

        if (loaded > 0 && notifyMode == 0)
        {
          engine.onFileDownloaded(localPath);
        }

      }
      catch (Throwable e)
      {
        engine.log(2,"ftp dowload error B (" + SipSettings.intToString(loadstage) + ")",e);
      }

      try
      {
        engine.ftpStreamPosition = 0;

        if (loaded <= 0)
        {
          //download failed
          engine.reportFailure("ERROR: download failed",localPath);
        }          
      }
      catch(Throwable e2)
      {
        engine.log(2,"ftp dowload error B (" + SipSettings.intToString(loadstage) + ")",e2);
      }

    }
    catch(Throwable e)
    {
      SipSettings.fatal("FATALCATCH: hv99955aadsd");
    }
  }

  
}
