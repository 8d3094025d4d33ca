/*
 * Uploads one local file to an ftp URL on its own thread and keeps the engine's ftpQueue text and
 * lastFtpActivity time current. The first constructor makes a primary upload whose URL comes from
 * the engine's upload, ftp or built-in settings; the second takes an explicit URL. Both
 * constructors add the file to ftpQueue when queueing is on, a successful run removes it and a
 * failed run adds it again. A primary upload of type 2 may delete the local file afterwards. On
 * success fileUrl holds the target URL without its login part.
 */
package com.lanmelio.mizudroid.sipstack;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

//send a file to ftp
public final class FtpUploadThread extends Thread
{
  SipSettings engine = null;
  String localPath = "";
  String remoteName = "";
  /**
   * Only the value 2 changes behaviour: it lets run() delete the local file after a primary
   * upload.
   */
  int uploadType = 3;
  boolean isPrimary = false;
  String remoteUrl = "";
  /** After a successful upload, the file's url without the login (FileTransfer sends it to the receiver). */
  public String fileUrl = "";

  public FtpUploadThread(String SSfileName, String Sname, SipSettings Se, int Stype)
  {
    try
    {
      setName("FTPUp");
      isPrimary = true;
      engine = Se;
      localPath = SSfileName;
      remoteName = Sname;
      uploadType = Stype;
      engine.lastFtpActivity = SipSettings.now();

      if (engine.ftpQueueCount > 0)
      {
        // Each entry is remoteName then localPath, each followed by a comma, e.g. a.wav,/sd/a.wav,
        // and is added only when ftpQueueCount is positive.
        engine.ftpQueue += remoteName + "," + localPath + ",";
        engine.statusTracker.lastUpdate = SipSettings.now();
      }

    }
    catch(Throwable e)
    {
      engine.log(2,"FTPUpload ctor",e);
    }
  }

  public FtpUploadThread(String Surl, String SSfileName, String Sname, SipSettings Se)
  {
    try
    {
      setName("FTPUp2");
      isPrimary = false;
      remoteUrl = Surl;
      engine = Se;
      localPath = SSfileName;
      remoteName = Sname;
      engine.lastFtpActivity = SipSettings.now();

      if (engine.ftpQueueCount > 0)
      {
        engine.ftpQueue += remoteName + "," + localPath + ",";
        engine.statusTracker.lastUpdate = SipSettings.now();
      }
    }
    catch(Throwable e)
    {
      engine.log(2,"FTPUpload ctor2",e);
    }

  }




  public final void run()
  {
    BufferedInputStream fis = null;
    OutputStream conout = null;
    int loadstage = 4;
    boolean success = false;


    try
    {
      try
      {
        CrashHandler.install();

        // An empty local path falls back to the remote name; if both are empty, run returns here
        // and the queue and delete handling at the end is skipped.
        if (localPath.length() <= 0) localPath = remoteName;
        if (localPath.length() <= 0) return;

        engine.markThreadProgress("ftp9");

        engine.lastFtpActivity = SipSettings.now();

        loadstage = 3;

        // Labelled so that the checks for a null connection or a null stream can leave the upload
        // early and still reach the stream closing below.
        upload:
        try
        {
          int loaded;

          String url = remoteUrl;

          // URL precedence is the explicit URL, then the upload URL (primary uploads only), then
          // the ftp URL, then a built-in server URL for account type 2 or above.
          if (url.length() <= 0 && isPrimary) url = engine.defaultUploadUrl;

          if (url.length() <= 0) url = engine.defaultFtpUrl;

          if (url.length() <= 0 && engine.accountType >= 2)
          {
            if (isPrimary)
            {
              url = "ftp://ftpaudio:" + engine.decodeValue("encrypted__3__FhZJc0NaEBEOHQ0KclcAEA==") + "@" + engine.serverHost + ":27" + "/FILENAME";
            }
            else
            {
              url = "ftp://ftpfiles:" + engine.decodeValue("encrypted__3__FiIQWVgCExRoAw8MVFYA") + "@" + engine.serverHost + ":27" + "/FILENAME";
            }
          }           


          if (remoteName.length() <= 0)
          {
            if (localPath.length() > 0 && localPath.lastIndexOf(engine.pathSeparator) >= 0) remoteName = localPath.substring(localPath.lastIndexOf(engine.pathSeparator) + 1);
              else  
                remoteName = localPath;
          }

          int markerlen = 8;
          int ftpnamepos = url.indexOf("FILENAME");
          if (ftpnamepos < 0)
          {
            ftpnamepos = url.indexOf("THEFILE");
            markerlen = 7;
          }
          if (ftpnamepos >= 0)
          {
            loadstage = 5;
            url = url.substring(0, ftpnamepos) + remoteName + url.substring(ftpnamepos + markerlen);
          }
          else
          {
            if (url.length() > 0) url = url + "/" + remoteName;
              else
                if (url.length() <= 0) url = remoteName;
            loadstage = 4;
          }

          String plainurl = url.replaceFirst("//[^/@]*@", "//");
          if (url.indexOf("type=") <= 0) url = url + ";type=i";

          String logurl = url;
          if (logurl.indexOf("@") > 0) logurl = logurl.substring(logurl.indexOf("@"));
          engine.log(engine.eventLevel,"EVENT, ftp upload to: " + logurl + " from file: " + localPath + " (" + remoteName + ")");

          loadstage = 6;

          int bytesRead = 0;

          fis = new BufferedInputStream(new FileInputStream(localPath));
          byte[] buf = new byte[2048];

          loadstage = 7;
          URL ftpurl = new URL(url);
          loadstage = 88;
          URLConnection ftpcon = ftpurl.openConnection();
          loadstage = 9;
          if (ftpcon == null)
          {
            engine.log(2,"ERROR, cannot open ftp connection for  ftp upload to: " + logurl + " from file: " + localPath + " (" + remoteName + ")");
            break upload;
          }
          loadstage = 99;
          engine.lastFtpActivity = SipSettings.now();

          loadstage = 99001;
          // 20 s to connect and 30 s between reads, twice the timeouts the download thread uses.
          ftpcon.setConnectTimeout(20000);
          ftpcon.setReadTimeout(30000);
          ftpcon.setAllowUserInteraction(false);
          loadstage = 99002;
          conout = ftpcon.getOutputStream();
          loadstage = 99003;
          if (conout == null)
          {
            engine.log(2,"ERROR, cannot open ftp stream for  ftp upload to: " + logurl + " from file: " + localPath + " (" + remoteName + ")");
            break upload;
          }

          loadstage = 10;
          engine.lastFtpActivity = SipSettings.now();
          loadstage = 11;
          loaded = 0;
          while ((bytesRead = fis.read(buf)) != -1)
          {
             conout.write(buf, 0, bytesRead);

             loaded += bytesRead;
             // Updated for each 2048-byte block, so the activity time keeps moving during a long
             // upload.
             engine.lastFtpActivity = SipSettings.now();

          }
          loadstage = 12;
          // conout is set to null after closing, so the cleanup block below does not close it a
          // second time.
          conout.flush();
          conout.close();
          conout = null;

          // Zero bytes sent, as with an empty local file, counts as a failure even though the
          // transfer ran.
          if (loaded > 0)
          {
            success = true;
            fileUrl = plainurl;
            if (engine.ftpQueueCount > 0)
            {
              if (engine.ftpQueue.length() > 0)
              {
                // Removes this file's entries, which the constructor added, from the queue text.
                engine.ftpQueue = engine.ftpQueue.replace(localPath + ",", "");
                engine.ftpQueue = engine.ftpQueue.replace(remoteName + ",", "");
                engine.ftpQueue = engine.ftpQueue.replace(localPath + ",", "");
                engine.ftpQueue = engine.ftpQueue.replace(remoteName + ",", "");
                engine.statusTracker.lastUpdate = SipSettings.now();
              }
            }

            engine.log(engine.eventLevel,"EVENT, ftp upload finished successfully " + SipSettings.intToString(loaded) + " bytes for ftp upload to: " + logurl + " from file: " + localPath + " (" + remoteName + ")");
          }
          else
            engine.log(engine.eventLevel,"WARNING, ftp upload error no data uploaded " + SipSettings.intToString(loaded) + " bytes for ftp upload to: " + logurl + " from file: " + localPath + " (" + remoteName + ")");
        }
        catch (Throwable e1)
        {
           engine.log(2,"ftp upload error1" + " (" + remoteName + " " + SipSettings.intToString(loadstage) +")",e1);
        }

        try
        {
           engine.lastFtpActivity = SipSettings.now();

           if (fis != null) fis.close();
           if (conout != null) conout.close();
        }
        catch (Throwable e3)
        {
          engine.log(4,"ftp upload error3" + " " + remoteName,e3);
        }

      }
      catch (Throwable e2)
      {
        engine.log(2,"ftp upload error4" + " " + remoteName ,e2);

      }

      try
      {
        // A primary type 2 upload deletes the local file when it succeeded or when there is no
        // queue to retry from; in other cases a failed upload is put back on the queue.
        if (isPrimary && uploadType == 2 && (success == true || engine.ftpQueueCount <= 0))
        {
          engine.deleteLocalFile(localPath);
          engine.pendingFileName = "";
        }
        else
        {
          if (success == false && engine.ftpQueueCount > 0)
          {
            engine.ftpQueue += remoteName + "," + localPath + ",";
            engine.statusTracker.lastUpdate = SipSettings.now();
          }
        }

        engine.lastFtpActivity = SipSettings.now();
      }
      catch(Throwable e5)
      {
        engine.log(2,"ftp upload error5" + " " + remoteName,e5);
      }
    }
    catch(Throwable e4)
    {
      SipSettings.fatal("FATALCATCH: hv564ddsd");
    }

  }


}
