/*
 * Keeps one TLS link to a SIP server open from a background thread and passes what arrives either
 * to the parent ErrorHandler as signalling or to lastRtpEndpoint as media. connect builds the
 * socket through openSocket, either directly, through a java.net.Proxy, or through an HTTP CONNECT
 * tunnel set up by connectThroughProxy and exchange, and stores its streams in fields. run reads
 * those streams. It answers handshake and ping chunks itself and sends other data either to
 * appendAndParse, which frames messages by Content-Length with extractPacket, or to
 * processReceived, which splits on marker sequences and hands each record to parseRecord. The
 * receive buffers, their lengths, the keys and the flags initialized, eof and stopped are shared
 * by all of these methods. Setting stopped through shutdown ends the connect retries and the read
 * loop.
 */
package com.lanmelio.mizudroid.sipstack;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Extends Thread so that run can block on input.read while other threads carry on; run calls
 * connect itself whenever initialized is false, so the thread opens a link even if nobody
 * connected it first.
 */
public final class TlsTransport extends Thread
{
static int counter = 0;

/**
 * Set by connect to the socket's local port, or 8888 when that is not positive, or -1 when
 * securing fails at the strictest level; closeAll puts it back to 0 and it is passed on with every
 * delivered message.
 */
public int localPort = 0;
URL url = null;
URLConnection urlConnection = null;
SSLSocket sslSocket = null;
SSLSocketFactory socketFactory = null;
InetAddress address = null;
CallContext endpoint = null;
CallContext lastRtpEndpoint = null;
ErrorHandler parent = null;
AccountSettings settings = null;
boolean initialized = false;
boolean stopped = false;
boolean pending = false; 
SipSettings log = null;
InputStream input = null;
OutputStream output = null;
/**
 * recvKey is taken from the first byte of a detected handshake; once it is positive in transport
 * modes 4 and 5, run XORs every received byte with it. connect zeroes both keys.
 */
byte sendKey = 0;
byte recvKey = 0;
boolean started = true;

String host = "",sipDomain = "";
/**
 * connect replaces any port below 7 with 5061, so the starting value of 1 ends up as 5061.
 */
int port = 1;
int connectCount = 0;
int bufferSize = 10000;
String lastHost = "";
/**
 * When positive, run reconnects to lastHost on this port; connect zeroes it first, so one request
 * leads to one reconnect.
 */
int pendingPort = 0;
int lastPort = 0;

long timestamp = 0;
int parseCount = 0;

boolean ready = false;
/**
 * Set when a message reaches the parent; run checks it to move from the sleep state back to the
 * normal or wake state, and clears it on entering sleep.
 */
boolean delivered = false;
/**
 * Set when the stream ends, a read fails or six read timeouts pile up; run then clears it and
 * reconnects to host and port.
 */
boolean eof = false;
/**
 * With the 60 s socket timeout set in connect, six timeouts in a row (about six minutes with no
 * data) count as end of stream; any successful read resets the count.
 */
int timeouts = 0;

/**
 * Holds at most bufferSize bytes of unparsed input; the extra 350 bytes let the scans read a few
 * bytes past recvLength (up to 17 for the Content-Length search) and let a NUL be stored at
 * recvLength without leaving the array.
 */
byte recvBuffer[] = new byte[bufferSize + 350];
int recvLength = 0;

/**
 * Holds the single packet extracted by extractPacket, either the body alone in mode 3 or headers
 * plus body otherwise.
 */
byte packetBuffer[] = new byte[bufferSize + 350];
int packetLength = 0;

/**
 * processReceived copies records here before parsing, and it only passes records shorter than 3000
 * bytes, so 3200 bytes is always enough.
 */
byte tempBuffer[] = new byte[3200];
int tempLength = 0;

/**
 * Time of the last data handed to processReceived or appendAndParse; a gap of more than 8000 ms
 * drops any partial data left from before.
 */
long lastRecvTime = 0;
/**
 * Scratch output for log.decodeInto; the decoded bytes are copied back over the source afterwards.
 */
byte decodeBuffer[] = new byte[bufferSize + 350];


/**
 * The handler must not be null: h.sipSettings is read outside the try, so a null handler throws
 * out of the constructor.
 */
public TlsTransport(ErrorHandler h)
  {
    setName("TTLSmain");
    this.localPort = 0;
    this.parent = h;
    this.initialized = false;
    this.stopped = false;
    this.pending = false;

    // log and settings come from the handler and are used by every method without further null
    // checks.
    this.log = h.sipSettings;
    this.settings = log.accountSettings;

    try
    {
      // sipDomain takes settings.lastStatus only when lastStatus, password2 and balance are all
      // non-empty and either password2 differs from balance ignoring case or proxyPort differs
      // from retryCount; otherwise it stays empty.
      if(this.settings.lastStatus.length()>0  && this.settings.password2.length()>0 && this.settings.balance.length()>0 && 
        (!this.settings.password2.equalsIgnoreCase(this.settings.balance) || (this.settings.proxyPort!=this.settings.retryCount)))
          this.sipDomain = this.settings.lastStatus;
    }
    catch(Throwable t0)
    {
      log.log(3,"tls Init0",t0);
    }
  }


/**
 * Decodes one framed record in place and delivers it; returns 3 when the receiver accepts it or it
 * is a "CC:" record, 2 when decoding yields nothing or the receiver refuses, and 0 when an
 * exception is caught. st records the last step reached and is logged with the exception.
 */
private int parseRecord(byte[] msg,int record_len,boolean ismedia)
{
  boolean result=false;
  int st = 13;
  int len = record_len;
  
  try
  {
     // decodeInto writes into decodeBuffer and returns the decoded length, which is then copied
     // back over msg, so msg holds plain bytes from here on.
     len = log.decodeInto(decodeBuffer,0,msg,record_len);
     System.arraycopy(decodeBuffer,0,msg,0,len);
     if(len<=0)
       return 2;

     if(ismedia)
     {
        st = 14;
        if(lastRtpEndpoint!=null)
        {          
          // Media records beginning with "CC:" are acknowledged with 3 but not passed to the RTP
          // endpoint.
          if(msg[0]=='C' && msg[1]=='C' && msg[2]==':')
            return 3;
          
          // For a "JU" record everything after the first comma is decoded a second time and
          // delivered; a "JU" record with no comma returns 3 without delivering anything.
          if(msg[0]=='J'&&msg[1]=='U')
          {
             for(int i=2;i<len;i++)
             {
               if(msg[i]==',')
               {
                 if(log.logLevel>5)
                    log.log(4,"EVENT, tls rtp rec8 "+SipSettings.intToString(len)+" bytes");
                 
                 // Example: len 20 with the comma at i 5 leaves 14 payload bytes, copied from
                 // msg[6] into decodeBuffer and then decoded back into msg.
                 len = len - i - 1;
                 System.arraycopy(msg,i+1,decodeBuffer,0,len);                 
                 len = log.decodeInto(msg,0,decodeBuffer,len);
                 
                 if(msg[0]=='C' && msg[1]=='C' && msg[2]==':')
                   return 3;
                 
                 if(lastRtpEndpoint.handlePacket(host, port, msg, len))
                   return 3;
                 else
                   return 2;
               }
             }
             return 3;
          }
          
          st = 15;
          if(log.logLevel>5)
             log.log(4,"EVENT, tls rtp rec3 "+SipSettings.intToString(len)+" bytes");

          result = lastRtpEndpoint.handlePacket(host, port, msg, len);
          
        }
        else
        {
          // Media records are dropped when no RTP endpoint has been set; the method then returns
          // 2.
          st = 16;
          if(log.logLevel>=4)
            log.log(4,"ERROR, no lastrtpep found5");
        }      
     }
     else
     {
        if(this.parent!=null)
        {
           st = 17;
           log.activityStamp = 1;
           // activityStamp is set to 1 before each hand-off, and delivered records that a message
           // reached the handler.
           result = this.parent.handleMessage(host, port, msg, len,this.localPort);
           this.delivered = true;
        }
     }
     if(result)
       return 3;
     else
       return 2;
  }
  catch(Throwable t3)
  {
    log.log(2,"tls parse received innerseconf "+SipSettings.intToString(st),t3);
    return 0;
  }
}

/**
 * Sends a raw HTTP request on the current TLS socket, or opens one to target:tport, and gathers
 * the answer as text. Reading stops on end of stream or an empty read, when nothing more is
 * available 100 ms after a chunk, after 7 s, or one chunk after "Connection: close" was seen.
 * Returns the text read, or "" on failure, and reports a network failure when nothing arrived.
 */
private String exchange(String target,int tport,String httpRequest)
{
  String res = "";
  byte requestBytes[] = null;
  InputStream response = null;
  OutputStream request = null;
  int port = tport;
  boolean canclose = false;
  
  try
  {   
    requestBytes = SipSettings.stringToBytes(httpRequest); 
  }
  catch (Throwable e2)
  {
    log.log(3,"TLSTLSRequest2", e2);
    return "";
  }

  try
  {
    if(log.logLevel>3)
      log.log(4, "EVENT, tls tls req "+SipSettings.intToString(httpRequest.length())+" bytes\r\n"+httpRequest);
        
    byte buffer[] = new byte[9000];
    SSLSocket s = null;

    // An already connected socket with open streams is reused, and target and tport are then
    // ignored; this is how connectThroughProxy speaks through the socket connect has just opened.
    if(sslSocket!=null && input!=null && output!=null && sslSocket.isConnected())
    {
      response = input;
      request = output;
    }
    else
    {
      // connectVia(NO_PROXY) only creates an unconnected socket, which is connected just below
      // with a 7000 ms timeout and the same 7000 ms read timeout.
      connectVia(Proxy.NO_PROXY);

      s = sslSocket;
      s.setTrafficClass(16);
      s.setPerformancePreferences(1,5,1);
      s.setTcpNoDelay(true);
      s.setSoTimeout(7000);
      s.setReceiveBufferSize(SipSettings.receiveBufferSize());
      s.setSendBufferSize(SipSettings.sendBufferSize());      
      // Ports below 7 fall back to 5061, as in connect.
      if(port<7)
          port=5061;
      log.log(5, "EVENT,tls connecting to "+target+":"+SipSettings.intToString(port));
      s.connect(new InetSocketAddress(target,port), 7000);

      input = s.getInputStream();
      output = s.getOutputStream();
      response = input;
      request = output;
      log.log(5, "EVENT,tls connected");      
    }
                            
    if(response==null || request==null)
    {
      log.log(4, "WARNING, tls tls no input/output");
      log.reportNetworkFailure();
      this.closeQuietly();
      return "";
    }
    
    // The whole request is written in one call; the read loop below runs at most 100 times.
    request.write(requestBytes,0,requestBytes.length);

    long rtime = SipSettings.now();
    for(int j=0;j<100;j++)
    {
      if(stopped)
         break;

      int read = response.read(buffer,0,buffer.length-3);
      if(read==-1)
      {
        log.log(4, "EVENT, tcp tcp read eof j");
        break;
      }
      
      if(read>0)
      {
        // Reads are capped at buffer.length-3, so the NUL written at buffer[read] always stays
        // inside the array.
        buffer[read] = 0;

        log.lastReceiveTime = SipSettings.now();        
        res += SipSettings.bytesToString(buffer,0,read);
        
        // indexOf must be above 0, so a header at the very start of the text does not count; once
        // it is seen, the next non-empty chunk is appended and ends the loop.
        if(canclose)
        {
          log.log(4, "EVENT, tls tls close request2");
          break;
        }
        else if(res.indexOf("Connection: close")>0)
          canclose = true;
          
        SipSettings.sleep(100);

        // The 100 ms pause gives the rest of the answer time to arrive; if still nothing is
        // waiting, the answer is taken as complete.
        if(response.available()<=0)
        {
          log.log(4, "EVENT, tls tls close request1");
          break;
        }        
        else if(SipSettings.now()-rtime>7000)
        {
          if(res.length()<=0)
            log.log(4, "EVENT, tls tls read timeout");
          break;
        }        
      }
      else
      {
          if(res.length()<=0)
            log.log(4, "EVENT, tls tls read eof");
          break;
      }

    }
  }
  catch (Throwable e2)
  {
    log.log(4,"TTLSTLSRequest1", e2);
  }

  try
  {
    // An empty answer counts as a network failure whether it came from a timeout, end of stream or
    // an exception.
    if(res.length()<=0)
        log.reportNetworkFailure();

    // After "Connection: close" the socket and streams are dropped, so the next exchange opens a
    // new connection instead of reusing this one.
    if(canclose)
    {
      closeQuietly();
    }

    if(log.logLevel>3)
    {
      if(res.length()<=0)
        log.log(4, "EVENT, tls tls nothing received");
      else
        log.log(4, "EVENT, tls tls rec "+SipSettings.intToString(res.length())+" bytes\r\n"+res);
    }    
    return res;
  }
  catch (Throwable e3)
  {
    log.log(3,"TLSTLSRequest2", e3);
  }

  return res;  
}


/**
 * Passes empty host and port, so openSocket falls back to the host and port fields; with a real
 * proxy the TCP connection is made here, while with NO_PROXY the socket comes back unconnected.
 */
private boolean connectVia(Proxy p)
{
  return openSocket(p,"",0);
}

/**
 * Drops any previous socket and builds a new SSLSocket. With a proxy other than NO_PROXY a plain
 * socket is connected through it to the target and TLS is layered on top; otherwise an unconnected
 * socket is returned for the caller to connect. Returns true once a socket exists and false if
 * anything threw, in which case sslSocket may stay null.
 */
private boolean openSocket(Proxy p,String targethost,int targetport)
{
    boolean result = false; 
    try
    {
      // Errors while closing the old socket are ignored so that a broken socket cannot block
      // building a new one.
      if(sslSocket!=null)
      {
        try
        {
          sslSocket.close();
        }
        catch (Throwable t8)
        {

        }
      }
      sslSocket = null;
      socketFactory = null;
      String th = targethost;
      int tp = targetport;
      // An empty host or a port of 0 or below means the instance's host and port are used.
      if(th.length()<=0 || tp<=0)
      {
        th = this.host;
        tp = this.port;
      }
      log.log(5, "EVENT, TLS connect to " + th + ":" + SipSettings.intToString(tp));

      // Below security level 3 the context is built with NoopTrustManagerAlt; if that fails, or at
      // level 3 and above, the platform's default factory is used.
      if(log.tlsSecurityLevel<3)
      {
        try
        {
          TrustManager[] certs = new TrustManager[1];
          NoopTrustManagerAlt tmanager = new NoopTrustManagerAlt(this);
          certs[0] = tmanager;
          try
          {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, certs, new SecureRandom());
            this.socketFactory = context.getSocketFactory();
          }
          catch(Throwable b)
          {
            log.log(5,"SSLInstallTrustedCert1", b);
          }                      
        }
        catch(Throwable t)
        {
          log.log(5,"SSLInstallTrustedCert2", t);
        }
      }

      if(this.socketFactory==null)
        this.socketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();

      // The proxied socket uses an adaptive timeout between 6000 and 25000 ms; createSocket is
      // given the proxy address's host and port rather than th:tp, and autoClose true so closing
      // the TLS socket closes the plain one too.
      if(p!=null && p!=Proxy.NO_PROXY)
      {                
        Socket s = new Socket(p);
        s.connect(new InetSocketAddress(th, tp),log.adaptiveTimeout(6000,25000));
        InetSocketAddress ip = (InetSocketAddress)p.address();   
        this.sslSocket = (SSLSocket)socketFactory.createSocket(s,SipSettings.addressHost(ip),ip.getPort(),true);
      }
      else
      {
        // This socket is not connected yet; connect and exchange call connect on it themselves.
        this.sslSocket = (SSLSocket)socketFactory.createSocket();
      }
      try
      {
        sslSocket.setUseClientMode(true);
        sslSocket.setNeedClientAuth(false);
        sslSocket.setWantClientAuth(false);
      }
      catch(Throwable tx)
      {
        log.log(3,"tlssetparams", tx);
      }
      // true only means a socket object was made, not that any connection or handshake took place.
      result = true;
    }
    catch(Throwable t)
    {
      log.log(3,"InitTLSSocket", t);
    }
    return(result);
}

/**
 * Handles a chunk for transport modes 3 and above. It decodes the chunk onto the end of recvBuffer
 * and cuts the buffer into records at marker sequences, passing each record before a marker to
 * parseRecord. Returns true when the chunk was taken and false when it was dropped or decoding
 * produced nothing.
 */
private boolean processReceived(byte[] msg,int length)
{
  int msg_type = 0;


  try
  {
    // A chunk made of the single byte 'T' is accepted and discarded without touching the buffer.
    if(length==1 && msg[0]=='T')
      return true;

    if(log.logLevel>5)
    {
       String sipmsg = SipSettings.bytesToString(msg,0,length);
       log.log(4, "EVENT, tls rec "+SipSettings.intToString(length)+" ("+SipSettings.intToString(recvLength)+") bytes\r\n"+sipmsg);
    }

    // Chunks that are empty or at least bufferSize long are dropped and logged.
    if(length>0 && length<this.bufferSize)
    {
      //ha mar ota kapott az tls socketen adat, de meg 8 sec utan is, akkor azt torli es csak az utobbit fogadja el
      if(SipSettings.now()-lastRecvTime>8000 && lastRecvTime!=0)
      {
          recvLength = 0;                    
      }
      lastRecvTime = SipSettings.now();

      // When the decoded data could reach bufferSize, everything held so far is thrown away first.
      if(recvLength+length >= this.bufferSize)
      {
          log.log(4, "WARNING, tls dropping 110 "+SipSettings.intToString(length)+" "+SipSettings.intToString(recvLength));
          recvLength = 0;
      }          

      // decodeInto appends after the existing recvLength bytes and returns the new total, so
      // partial records from earlier reads are kept in front.
      recvLength = this.log.decodeInto(recvBuffer,recvLength,msg,length);

      if(recvLength<=0)
         return false;

      //feldarabolja ha sok sip van benne
      int lastnewpos = 0;
      // lastnewpos marks where the current record starts; each marker ends the record in front of
      // it.
      for(int n=0;n<=recvLength;n++)
      {
         // A marker is either the four bytes "Da6A" or six bytes: 0x2e or log.markerByte, then any
         // byte b, then four bytes equal to b XOR markerKey1 through markerKey4.
         if( (recvBuffer[n]=='D'&&recvBuffer[n+1]=='a'&&recvBuffer[n+2]=='6'&&recvBuffer[n+3]=='A') ||
             ( (recvBuffer[n+0]==0x2e || recvBuffer[n+0]==log.markerByte) &&
              recvBuffer[n+2]==(recvBuffer[n+1]^log.markerKey1)&&
              recvBuffer[n+3]==(recvBuffer[n+1]^log.markerKey2)&&
              recvBuffer[n+4]==(recvBuffer[n+1]^log.markerKey3)&&
              recvBuffer[n+5]==(recvBuffer[n+1]^log.markerKey4)) ) 
         {               
           if(recvBuffer[n]=='D')
             msg_type = 0;
           else
             msg_type = 1;

           // Only records of 2 to 2999 bytes are delivered; shorter or longer stretches are
           // skipped but the marker is still consumed.
           if(n-lastnewpos<3000 && n-lastnewpos>1)
           {
             // records starting with 'g' are media
             if(recvBuffer[lastnewpos]=='g')
             {
               // A leading 'g' marks a media record; the 'g' is stripped, so a 100-byte record
               // reaches parseRecord as 99 bytes with ismedia true.
               System.arraycopy(recvBuffer,lastnewpos+1,tempBuffer,0,n-lastnewpos-1);
               this.parseRecord(tempBuffer,n-lastnewpos-1,true);
             }
             else
             {
               System.arraycopy(recvBuffer,lastnewpos,tempBuffer,0,n-lastnewpos);
               this.parseRecord(tempBuffer,n-lastnewpos,false);
             }
         }

           // Skips past the marker: 6 bytes for the XOR form and 4 for "Da6A". Example: "Da6A" at
           // n 500 after a record from 0 sends bytes 0..499 on, sets lastnewpos to 504, and the
           // loop's increment moves n to 504.
           if(msg_type!=0)
           {
             lastnewpos = n + 6;
             n += 5;
           }
           else
           {
             lastnewpos = n + 4;
             n += 3;
           }
         }
      }
        // Bytes after the last marker move to the front to wait for more data; if no marker was
        // found at all, the whole buffer is cleared.
        if(lastnewpos>0 && recvLength>=lastnewpos)
        {
          System.arraycopy(recvBuffer,lastnewpos,recvBuffer,0,recvLength-lastnewpos);
          recvLength = recvLength-lastnewpos;
        }
        else
        {
          recvLength = 0;
        }
        return true;
    }
    else
      this.log.log(4, "WARNING, tls dropping 10 "+SipSettings.intToString(length));

    return false;
  }
  catch(Throwable t3)
  {
    log.log(2,"tls parse received "+SipSettings.intToString(1),t3);
    return false;
  }
}


/**
 * Closes and forgets the streams and socket and clears initialized and localPort, which makes run
 * call connect again on its next pass.
 */
private void closeAll()
{
  try
  {
    this.localPort = 0;
    
    if(input!=null)
      try{input.close();} catch(Throwable r){}
    if(output!=null)
      try{output.close();} catch(Throwable r){}
    if(sslSocket!=null)
      try{sslSocket.close();} catch(Throwable r){}    
              
    this.initialized = false;
    url = null;
    urlConnection = null;
    sslSocket = null;
    socketFactory = null;
    input = null;
    output = null;
    
    this.initialized = false;
  }
  catch(Throwable r)
  {
    log.log(3,"tls destroy",r);
  }

}

/**
 * Handles a chunk for transport modes below 3. The raw bytes are appended and then complete
 * packets are pulled out by repeated extractPacket calls. Returns true when fewer than 20 bytes
 * are buffered, since parsing then waits, and false after parsing or on rejection.
 */
private boolean appendAndParse(byte[] msg,int len)
{
    int st = 1;
    try
    {
      if(len<=0 || len>=this.bufferSize)
          return false;

      //ha mar ota kapott az tls socketen adat, de meg 8 sec utan is, akkor azt torli es csak az utobbit fogadja el
      if(SipSettings.now()-lastRecvTime>8000)
      {
          recvLength = 0;                    
      }
      lastRecvTime = SipSettings.now();

      // When the new bytes would reach bufferSize, older buffered data is discarded rather than
      // the new chunk.
      if(recvLength+len >= this.bufferSize)
      {
          recvLength = 0;
      }

      // No decoding happens here; decoding of the body, if any, takes place in extractPacket in
      // mode 3.
      System.arraycopy(msg,0,recvBuffer,recvLength,len);

      recvLength += len;
      recvBuffer[recvLength]=0;

      // Below 20 bytes no Content-Length header plus blank line can be complete, so parsing waits
      // for more data.
      if(recvLength<20) 
         return true;

      st = 6;
      int cntrr = 0;

      long t0=0;
      if(log.logLevel>4)
        t0 = SipSettings.now();

      // Each pass extracts at most one packet. A result of 0 clears the buffer, and 1 (need more
      // data) or 0 ends the loop, while 2 or 3 tries the next packet.
      for(int n=0;n<60;n++)
      {
        cntrr++;
        if(cntrr>80)
           break;

        int loopres = extractPacket();
        if(loopres==0)
          recvLength = 0;
        if(loopres<2)
          break;
      }
      
      // More than 50 passes means most of the 60-pass budget went on packets in one call; the
      // buffer is then cleared.
      if(cntrr>50)
      {
        this.log.log(4, "WARNING, (tls) recv too many loops");
        recvLength = 0;                            
      }
      if(log.logLevel>4 && SipSettings.now()-t0>180)
         log.log(4, "WARNING, (tls) parsing time was "+SipSettings.str(SipSettings.now()-t0)+" msec");
      
      return false;           
    }
    catch(Throwable t3)
    {
        log.log(2,"tls parse received"+SipSettings.intToString(st),t3);
        return false;
    }    
}


/**
 * Closes the streams and socket like closeAll but leaves initialized and localPort alone, so run
 * does not treat this as a lost link.
 */
private void closeQuietly()
{
  try
  {          
    if(input!=null)
      try{input.close();} catch(Throwable r){}
    if(output!=null)
      try{output.close();} catch(Throwable r){}
    if(sslSocket!=null)
      try{sslSocket.close();} catch(Throwable r){}    
              
    input = null;
    output = null;
    sslSocket = null;
    socketFactory = null;
  }
  catch(Throwable r)
  {

  }  
}


/**
 * Opens an HTTP CONNECT tunnel to host:tunnelPort through the proxy chosen by log for that
 * address, answering up to three authentication challenges. Returns true once the proxy answers
 * 200 or 202, and false when there is no proxy, no success or an exception; on failure the socket
 * is closed.
 */
private boolean connectThroughProxy()
{  
  try
  {
    String request="";                    
    // The tunnel always targets tunnelPort, not the port passed to connect.
    String addr = this.host+":"+SipSettings.intToString(this.log.tunnelPort);

    String proxyhost = this.log.proxyHostFor("", addr);
    int proxyport = this.log.proxyPortFor(0, addr);
    // A proxy counts as found only with a positive port and a host of at least two characters.
    if(proxyport>0 && proxyhost.length()>=2)
    {		    		    			      
          request="";
          request += "CONNECT "+addr+" HTTP/1.0\r\n";
          if(log.proxyAuthorization.length()>0)                
             request += log.proxyAuthorization+"\r\n";
          request += "User-agent: httpswebphone\r\n";
          request += "\r\n";

          String answer = exchange(proxyhost,proxyport,request);

          int authenticateheaderpos = 0;
          // A status line counts only if it starts within the first six characters; each later
          // check runs only when the earlier one missed. Example: "HTTP/1.1 200 Connection
          // established" misses the first pattern and matches the second at 0.
          int okpos = answer.indexOf("HTTP/1.0 200");
          if(okpos<0 || okpos>5)
            okpos = answer.indexOf("HTTP/1.1 200");
          if(okpos<0 || okpos>5)
            okpos = answer.indexOf("HTTP/1.0 202");
          if(okpos<0 || okpos>5)
            okpos = answer.indexOf("HTTP/1.1 202");
          if(okpos<0 || okpos>5)
            okpos = answer.indexOf("HTTP/1.0 200");

          boolean notok = true;

          if(okpos>=0 && okpos<=5)
          {
            notok = false;

            // On success proxyMode is capped at 10; values of 10 or less are left as they are.
            if(log.proxyMode>10)
            {
              log.proxyMode = 10;                            
            }
            log.log(3, "WARNING,tls proxyconnect connect capability succeeed without auth");
          }

          if(notok)
          {
            int nrauths = 0;

            // Each round needs a Proxy-Authenticate or WWW-Authenticate header, matched
            // case-insensitively after a newline, and stops when there is none.
            while(nrauths<3)
            {
              if(stopped)
                break;

              authenticateheaderpos=0;

              authenticateheaderpos = answer.toLowerCase().indexOf("\nproxy-authenticate:");
              if(authenticateheaderpos<=0)
                authenticateheaderpos = answer.toLowerCase().indexOf("\nwww-authenticate:");

              if(authenticateheaderpos<=0)
              {
                log.log(3, "WARNING,tls proxyconnect no ok and no auth request");
                break;
              }

              {                            
                boolean needauth = true;
                log.log(3, "WARNING,tls proxyconnect auth try");                          

                // Only in the first round are stored credentials used without asking; later
                // rounds, or missing credentials, always go through the prompt below.
                if(nrauths==0)
                {
                    if(this.log.proxyPassword.length()>0 && log.proxyUsername.length()>0)
                    {
                      needauth = false;
                    }
                }

		  if(needauth)
                  {
		      if(log.proxyMode>18)
                      {
                        log.proxyMode = 18;                                    
                      }

		       // wait for the credentials to be entered
		       settings.proxyAuthState = 1;
                       // Sets proxyAuthState to 1 and polls every 100 ms, up to 2800 times (about
                       // 280 s), for state 0 (error), 3 (done) or 4 (canceled) set elsewhere; a
                       // timeout falls through to the credential check below.
                       for(int j=0;j<2800;j++)
                       {                        
                         SipSettings.sleep(100);
                         if(settings.proxyAuthState==0)
                         {
                            log.log(3, "WARNING,tls proxyconnect auth ui err");
                            break;
                         }
                         else if(settings.proxyAuthState==3)
                         {
                            log.log(3, "WARNING,tls proxyconnect auth done");
                            break;
                         }
                         else if(settings.proxyAuthState==4)
                         {
                            log.log(3, "WARNING,tls proxyconnect auth canceled");
                            break;
                         }
                        }
                    }

                    // Whatever ended the wait, the round goes on only if both username and
                    // password are now non-empty.
                    if(this.log.proxyPassword.length()<=0 || this.log.proxyUsername.length()<=0)
                    {
                        log.log(3, "WARNING,tls proxyconnect auth done but no result");
                        break;
                    }

                    // Takes the header line from after the newline to the next CR searched from
                    // ten characters on, e.g. "Proxy-Authenticate: Basic realm=x".
                    String header = answer.substring(authenticateheaderpos+1,answer.indexOf("\r",authenticateheaderpos+10)).trim();
                    String result="";
                    // "digest" anywhere in the header, in any case, selects digest with method
                    // CONNECT; otherwise a basic header is built.
                    if(header.toLowerCase().indexOf("digest")>=0)
                    {                                
                        result = log.digestAuthHeader(header, "", "CONNECT", this.log.proxyUsername,this.log.proxyPassword);
                    }
                    else
                        result = log.basicAuthHeader(header, this.log.proxyUsername, this.log.proxyPassword);

                    if(result.length()<=0)
                    {
                        log.log(3, "WARNING,tls proxyconnect auth alg ret null");
                        break;
                    }

                    request="";
                    request += "CONNECT "+addr+" HTTP/1.0\r\n";
                    request += result+"\r\n";    
                    request += "User-agent: httpswebphone\r\n";
                    request += "\r\n";

                    // The old connection is closed first, so exchange opens a new one to
                    // proxyhost:proxyport for the authenticated CONNECT.
                    this.closeQuietly();
                    answer = exchange(proxyhost,proxyport,request);

                    okpos = answer.indexOf("HTTP/1.0 200");
                    if(okpos<0 || okpos>5)
                      okpos = answer.indexOf("HTTP/1.1 200");
                    if(okpos<0 || okpos>5)
                      okpos = answer.indexOf("HTTP/1.0 202");
                    if(okpos<0 || okpos>5)
                      okpos = answer.indexOf("HTTP/1.1 202");
                    if(okpos<0 || okpos>5)
                      okpos = answer.indexOf("HTTP/1.0 200");

                    if(okpos>=0 && okpos<=5)
                    {
                        // A working authorization header is kept in log.proxyAuthorization and is
                        // added to the first CONNECT next time.
                        log.proxyAuthorization=result;
                        
                        if(log.proxyMode>10)
                        {
                          log.proxyMode = 10;                                        
                        }
                        log.log(3, "WARNING,tls proxyconnect connect capability succeeed with auth");
                        
                        notok = false;
                        break;
                    }
                    else
                    {
                      log.log(3,"WARNING,tls proxyconnect auth failed "+SipSettings.intToString(nrauths));
                    }
                    
              }
              nrauths++;
            }
          }

          // notok stays true when every round failed or a round stopped early.
          if(notok)
          {
                this.closeQuietly();
                log.log(3, "WARNING,tls proxyconnect connect not connected");
                return false;
          }
          log.log(3, "EVENT,tls proxyconnect connect succeed");          
    }
    else
    {
        log.log(5, "EVENT,tls proxyconnect no proxy address found");
        return(false);
    }
  }
  catch(Throwable e2)
  {
    log.log(3,"TCPProxyConnectDetect", e2);
    this.closeQuietly();
    return false;
  }
  return true;  
}

/**
 * Same as connectVia(Proxy.NO_PROXY): an unconnected socket aimed at the host and port fields.
 */
private boolean openDirect()
{
  return openSocket(null,"",0);
}

/**
 * Pulls one Content-Length framed packet from the front of recvBuffer and delivers it. Returns 1
 * when more data is needed, 2 or 3 for a delivered packet (3 when the receiver accepted it), and 0
 * after an exception or after dropping over 1500 bytes that hold no complete packet.
 */
private int extractPacket()
{
  boolean result = false;
  int posi = -1;
  int st = 3;

  try
  {
      this.packetLength = 0;
      int contentlength = -1;
      boolean isRtp = false;

      // Transport modes 0, 4 and 5 are switched to 3 whenever this runs, so later chunks and
      // bodies follow the mode 3 rules.
      if(log.transportMode==0 || log.transportMode==4 || log.transportMode==5)
        log.transportMode = 3;

        // look for the Content-Length header
        for(int i=0;i<this.recvLength-17;i++)
        {
          // Matches "content-length:" in any case; the value starts right after the colon.
          if( (this.recvBuffer[i]=='c' || this.recvBuffer[i]=='C') && 
            (this.recvBuffer[i+1]=='o' || this.recvBuffer[i+1]=='O') && 
            (this.recvBuffer[i+2]=='n' || this.recvBuffer[i+2]=='N') && 
            (this.recvBuffer[i+3]=='t' || this.recvBuffer[i+3]=='T') && 
            (this.recvBuffer[i+4]=='e' || this.recvBuffer[i+4]=='E') && 
            (this.recvBuffer[i+5]=='n' || this.recvBuffer[i+5]=='N') && 
            (this.recvBuffer[i+6]=='t' || this.recvBuffer[i+6]=='T') && 
            this.recvBuffer[i+7]=='-' && 
            (this.recvBuffer[i+8]=='l' || this.recvBuffer[i+8]=='L') && 
            (this.recvBuffer[i+9]=='e' || this.recvBuffer[i+9]=='E') && 
            (this.recvBuffer[i+10]=='n' || this.recvBuffer[i+10]=='N') && 
            (this.recvBuffer[i+11]=='g' || this.recvBuffer[i+11]=='G') && 
            (this.recvBuffer[i+12]=='t' || this.recvBuffer[i+12]=='T') && 
            (this.recvBuffer[i+13]=='h' || this.recvBuffer[i+13]=='H') && 
            this.recvBuffer[i+14]==':')
          {
            st = 4;

            // Example: "Content-Length: 123\r\n" puts i on the space after the colon, posi stops
            // on the CR, and the trimmed " 123" gives 123.
            i+=15;
            posi = i;
            int cnt = 0;

            while(true)
            {
              if(posi>=this.recvLength)
              {
                posi = -1;
                break;
              }

              cnt++;
              // At most six bytes of the value are scanned; if the buffer ends first, posi becomes
              // -1 and the search stops with no length.
              if(this.recvBuffer[posi]=='\r' || this.recvBuffer[posi]=='\n' || cnt>6)
                break;

              posi++;
            }
            if(posi<0)
              break;

            st = 5;
            String clen = SipSettings.bytesToString(this.recvBuffer,i,posi-i).trim();
            if(clen.length()>0)
              contentlength = SipSettings.parseInt(clen,-1);
            // A length below 0 or at least bufferSize clears the buffer, so a corrupt header
            // cannot hold data forever.
            if(contentlength>=this.bufferSize || contentlength<0)
            {
              contentlength=-1;
              this.recvLength = 0;
            }
            break;
          }
        }

        // A zero-length body is only framed below mode 3; since modes 0, 4 and 5 were turned into
        // 3 above, only modes 1 and 2 take that branch.
        if(contentlength>0 || (contentlength==0 && log.transportMode<3))
        {
          st = 6;

          if(posi<0)
            posi = 0;

          int cntr = 0;

          // Searches forward from the header for the blank line (CR LF CR LF), giving up after
          // 1500 bytes.
          while(posi<this.recvLength-3)
          {
            cntr++;
            if(cntr>1500)
               break;

            if(this.recvBuffer[posi]==13 &&
            this.recvBuffer[posi+1]==10 &&
            this.recvBuffer[posi+2]==13 &&
            this.recvBuffer[posi+3]==10)
            {
              st = 7;

              posi = posi+4;

              // The packet is taken only when the whole body has arrived; otherwise nothing is
              // consumed and 1 is returned below.
              if(this.recvLength-posi>=contentlength) //receive ended
              {
                // Mode 3 keeps only the body; other modes keep headers and body. Example: a blank
                // line ending at 450 with length 100 gives 550 bytes in mode 1 or 100 in mode 3.
                if(log.transportMode==3)
                {
                  System.arraycopy(this.recvBuffer,posi,this.packetBuffer,0,contentlength);

                  this.packetLength = contentlength;
                }
                else
                {
                  System.arraycopy(this.recvBuffer,0,this.packetBuffer,0,posi+contentlength);

                  this.packetLength = posi+contentlength;
                }

                // Bytes after the packet move to the front for the next call; in the example with
                // recvLength 600, 50 bytes remain.
                int remlen = this.recvLength - (posi+contentlength);

                if(remlen<0)
                {
                  log.log(3, "ERROR, tls minus remainings ("+SipSettings.intToString(remlen)+")");
                  remlen = 0;
                }

                if(remlen>0)
                {
                  System.arraycopy(this.recvBuffer,posi+contentlength,this.recvBuffer,0,remlen);
                }

                this.recvLength = remlen;
              }
              break;
            }

            posi++;
          }
        }
      if(this.packetLength<=0)
      {
        // Over 1500 bytes with no complete packet, the buffer is cleared and 0 is returned; below
        // that, the method waits for more.
        if(recvLength>1500)
        {
          log.log(3, "ERROR, tls no valid packet found ("+SipSettings.intToString(recvLength)+")");
          recvLength = 0;
        }
        else
        {
          return 1;
        }
      }
      else
      {
          // In mode 3 the body is decoded through decodeBuffer; an empty result returns 2 without
          // delivery.
          if(log.transportMode==3)
          {
            st = 9;
            packetLength = log.decodeInto(decodeBuffer,0,packetBuffer,packetLength);
            System.arraycopy(decodeBuffer,0,packetBuffer,0,packetLength);
            if(packetLength<=0)
              return 2;
          }

          st = 11;
          if(this.packetLength<=0)
          {
            this.recvLength = 0;
            log.log(3, "ERROR, tls no currbufflen");
          }
          else
          {           
            // A mode 3 body starting with 'g' is media: the 'g' is removed and the rest goes to
            // lastRtpEndpoint, or nowhere if none is set.
            if(log.transportMode==3 && this.packetBuffer[0]=='g') 
            {
              st = 12;
                isRtp = true;             

		System.arraycopy(this.packetBuffer,1,this.packetBuffer,0,this.packetLength-1);
		this.packetLength--;
            }

            st = 13;
            if (!isRtp)
            {
                if(this.parent!=null)
                {
                  this.log.activityStamp = 1;
                  result = this.parent.handleMessage(host,port,this.packetBuffer,this.packetLength,this.localPort);
                  this.delivered = true;
                }
            }
            else
            {
                if(this.lastRtpEndpoint!=null)
                {
                    result = this.lastRtpEndpoint.handlePacket(host,port,this.packetBuffer,this.packetLength);
                }
            }
            if(result)
              return 3;
            else
              return 2;
          }
       }
  }
  catch(Throwable t6)
  {
    log.log(2,"tls parse received inner"+SipSettings.intToString(st),t6);
  }			
  return 0;
}

/**connects the tls transport; returns the local port or -1
 * 
 */
public int connect(String host, int port)
{
  // Opens the TLS link, retrying up to 30 times, and returns the local port or -1. Any old link is
  // torn down first so a failed call leaves nothing half-open.
  closeAll();
  
  // In modes 4 and 5 a positive tunnelPort replaces the requested port.
  if(log.tunnelPort>0 && (this.log.transportMode==4 || this.log.transportMode==5))
     port = log.tunnelPort;
  
  if(log.activityStamp==0) log.activityStamp = SipSettings.now();
  this.host = host;
  this.port = port;

  this.connectCount = 0;
  this.pendingPort = 0;
  this.sendKey = 0;
  this.recvKey = 0;
  this.started = true;
  this.eof = false;

  String th = this.host;
  int tp = this.port;
  // In mode 5 the first attempts go to the tunnel proxy's host and port when log knows them;
  // connectThroughProxy then asks it for the tunnel.
  if(log.transportMode==5)
  {
    th = log.proxyHostFor(log.tunnelProxyHost, this.host);
    tp = log.proxyPortFor(log.tunnelProxyPort, this.host);
    if(tp<=0 || th.length()<=0)
    {
      th = this.host;
      tp = this.port;
    }
  }

  int conncount = 0;
  // i goes up by 2 from 0 while below 60, giving 30 attempts; conncount counts them from 1.
  for(int i=0;i<60;i+=2)
  {
    int st = 104;
    conncount++;
    try
    {
      if(stopped)
        break;

      // Mode 5 gives up on the tunnel proxy at the third attempt, switches to mode 4 for good and
      // aims straight at host and port.
      if(log.transportMode==5 && conncount==3)
      {
        st = 105;
        log.log(3, "EVENT,tls proxy switch to direct tls");
        log.transportMode=4;                
        th = this.host;
        tp = this.port;
      }

      st = 106;
      this.closeQuietly();
      if(tp<7)
          tp = 5061;

      log.log(3, "EVENT,tls connecting to " + th + ":" + SipSettings.intToString(tp) + " from "+ SipSettings.intToString(this.localPort));

      st = 107;
      // Every branch below except connectVia(log.systemProxy) creates an unconnected socket that
      // is then connected directly to th:tp, so the system proxy is only tried on the first
      // attempt when one is set and the mode is not 5.
      if(log.transportMode==5 && conncount<5 || conncount>7)
      {
        this.connectVia(Proxy.NO_PROXY);
      }
      else if(log.proxyEnabled || log.proxyServer.length()>0 || log.systemProxy!=null)
      {
        // With any proxy setting present, the first attempt prefers the system proxy; if only
        // proxyServer is set, a direct socket is used.
        if(conncount<2)            
        {
          if(log.systemProxy!=null)
            connectVia(log.systemProxy);
          else if(log.proxyServer.length()>0)
            this.openDirect();
        }
        else if(conncount==3) 
          this.connectVia(Proxy.NO_PROXY);            
        else if(conncount>=5 && conncount<=10)
        {
          if(conncount>13 && conncount<16)
            openSocket(null,th,tp);
          else
            openSocket(null,th,tp);
        }              
        else
          this.openDirect();            
      }
      else
      {
        // With no proxy settings every attempt ends up as a direct socket to th:tp whichever
        // branch runs.
        if(log.preferProxy || conncount>=2)
        {
          if(conncount==3)
          {
            this.connectVia(Proxy.NO_PROXY);                
          }
          else if(conncount>=5 && conncount<=10)
          {
              if(conncount>13 && conncount<16)
                  openSocket(null,th,tp);
              else
                  openSocket(null,th,tp);
          }
          else
            this.openDirect();
        }
        else 
          this.connectVia(Proxy.NO_PROXY);
      }

      try
      {
        this.sslSocket.setTrafficClass(16);
        this.sslSocket.setPerformancePreferences(1,5,1);
        this.sslSocket.setTcpNoDelay(false);
        // The 60 s read timeout is what run's SocketTimeoutException handling counts; an option
        // that fails is logged and the attempt goes on.
        this.sslSocket.setSoTimeout(60000);
        this.sslSocket.setReceiveBufferSize(SipSettings.receiveBufferSize());
        this.sslSocket.setSendBufferSize(SipSettings.sendBufferSize());
      }
      catch(Throwable t3)
      {
        log.log(4,"tls set parameters", t3);
      }

      st = 108;
      if(this.sslSocket!=null)
      {
          // A socket made through a proxy is already connected; a direct one is connected here
          // with a 15 s timeout.
          if(!this.sslSocket.isConnected())
          {
            st = 109;
            log.log(4, "EVENT,tls connecting...");
            this.sslSocket.connect(new InetSocketAddress(th, tp), 15000);
            st = 110;
            if(!this.sslSocket.isConnected())
            {
              log.reportNetworkFailure();                      
              continue;
            }
            else
            {
              log.log(4, "EVENT,tls connected to " + th + ":" + SipSettings.intToString(tp));
              // Above level 1 the TLS session must be valid; at level 3 and above an invalid
              // session ends all retries with -1.
              if(this.log.tlsSecurityLevel>1)
              {
                  if(this.sslSocket.getSession().isValid())
                    log.log(4, "EVENT,secured");
                  else
                  {
                    log.log(4, "WARNING,Securing failed");
                    if(this.log.tlsSecurityLevel>2)
                    {
                      this.localPort = -1;
                        sslSocket.close();
                        return this.localPort;
                    }
                  }
              }
            }
          }
          else
          {
            log.log(4, "EVENT,tls connected to " + th + ":" + SipSettings.intToString(tp));
          }

          st = 111;
          this.input = this.sslSocket.getInputStream();
          this.output = this.sslSocket.getOutputStream();
          
          st = 112;
          // In mode 5 the CONNECT exchange reuses this just-connected socket; failure moves on to
          // the next attempt.
          if(log.transportMode==5)
          {
            st = 113;
            if(!this.connectThroughProxy() || this.sslSocket==null)
               continue;
          }
          
          st = 114;
          if(this.input!=null && this.output!=null)
          {
            // Success resets keys and pendingPort and sets initialized, which lets run start
            // reading.
            this.localPort = this.sslSocket.getLocalPort();
            if(this.localPort<=0)
              this.localPort = 8888;
            
            this.sendKey = 0;
            this.recvKey = 0;
            this.started = true;
            this.initialized = true;
            this.pendingPort = 0;
            
            st = 115;
            return this.localPort;
          }
        }
     }
     catch(Throwable t)
     {
       log.log(3,"tls init ("+SipSettings.intToString(st)+")", t);
       try
       {
        if(stopped)
          break;
        
        // A network failure is reported on the first attempt and on every fifth one, not on each
        // failed try.
        if(conncount>=2 && conncount%5!=0)
          ;
        else              
          log.reportNetworkFailure();

        // Backoff: after the 15th attempt each failure waits conncount*100 ms, e.g. 2000 ms at
        // attempt 20, and after the 7th only a brief yield.
        if(conncount>30)
          sleep(12000);
        else if(conncount>15)
          SipSettings.sleep(conncount*100);
        else if(conncount>7)
          sleep(0, 1);          

       }
       catch(Throwable t2)
       { 
         st = 116;
         log.log(3,"tls init sleep ("+SipSettings.intToString(st)+")",t2);
       }
     }
    }

    log.log(1, "ERROR,cannot connect to " + host + ":" + SipSettings.intToString(port) + " from "+ SipSettings.intToString(this.localPort));
    this.pendingPort = 0;
    return -1;
}


/**
 * The blocked read in run fails once the socket closes, and the loop then sees stopped and leaves.
 */
public void shutdown()
{
    stopped = true;
    closeAll();
}



/** this thread is listening on the stream opened by the connect method
 * 
 */
@Override
public void run()
  {
    try
    {       
    // Reads the connected stream until stopped. It reconnects when needed, tracks the sleep and
    // wake state, answers handshake and ping chunks, and sends other data to appendAndParse below
    // mode 3 or to processReceived otherwise.
    if(stopped==true)
       return;           
    
    // Local read buffer; reads are capped at bufferSize, so the extra room is never filled by a
    // read.
    byte buff[] = new byte[bufferSize + 350]; 
    int read = 0;   
    
      log.enterNormalState("tcp333");
      
      CrashHandler.install();
      
      int connectcount = 0;
      int ppstate = 0;
      
      while(true)
      {
        try
        {                    
          if(stopped)
            break;
          
          // Reconnect delays grow as connectcount*100 ms after the second try, capped at 40 (4 s);
          // any successful read resets the count.
          if(!this.initialized)
          {
                log.log(4, "WARNING, tls need init "+SipSettings.intToString(connectcount));
                sleep(0, 1);
                    
                connectcount++;
                if(connectcount > 2)
                {
                  if(connectcount>40)
                    connectcount = 40;
                  SipSettings.sleep(connectcount * 100);
                }
                
                String th = this.host;                                                                        
                int tp = this.port;
                int cc = this.connectCount;
                if(!stopped)
                  connect(th, tp);
                continue;
          }
          else if(this.pendingPort>0)
          {
                // connect zeroes pendingPort on entry, so this branch runs once for each request.
                log.log(4, "WARNING, tls need reconnect because need was set earlier to "+SipSettings.intToString(this.pendingPort)+" "+SipSettings.intToString(connectcount));
                connectcount++;
                if(connectcount > 2)
                {
                  if(connectcount>40)
                    connectcount = 40;
                  SipSettings.sleep(connectcount * 100);    
                }
                
                String th = this.lastHost;                                                                        
                int tp = this.pendingPort;
		int cc = this.lastPort;              
                if(!stopped)                                  
                  connect(th,tp);                                                  
                continue;
          }                
          else if(this.sslSocket!=null && !this.sslSocket.isConnected())
          {
            // A socket that is no longer connected is reopened to lastHost and pendingPort; with
            // pendingPort 0, connect uses 5061 unless a tunnel port applies.
            log.log(4, "WARNING, tls need reconnect because disconnect detected "+SipSettings.intToString(connectcount));

            sleep(0, 1);
            connectcount++;
            if(connectcount > 2)
            {
              if(connectcount>40)
                connectcount = 40;
              SipSettings.sleep(connectcount * 100);
            }

            String th = this.lastHost;                                                                        
            int tp = this.pendingPort;
            int cc = this.lastPort;                                                              
            if(!stopped)                                  
              connect(th,tp);    
            continue;
          }
          else
          {
              // ppstate follows the power state: 1 after entering sleep, 3 after entering wake
              // (needs delivered, wakeEnabled and mode 3 to 5), 2 after returning to normal from
              // sleep once a message was delivered.
              if(ppstate!=1 && log.shouldSleep())
              {
                ppstate = 1;
                log.enterSleepState("tcp1");
                this.delivered = false;
                ppstate=1;
              }
              else if(ppstate!=3 && log.shouldWake() && this.delivered && log.wakeEnabled && (log.transportMode==3 || log.transportMode==4 || log.transportMode==5))
              {
                    ppstate = 3;
                    log.enterWakeState("tcp2");
              }
              else if(ppstate==1 && delivered && !log.shouldSleep())
              {
                ppstate = 2;
                log.enterNormalState("tcp3");
                ppstate = 2;
              }
              
                // Blocks for up to the 60 s socket timeout; the timeout lands in the
                // SocketTimeoutException handler.
                read=input.read(buff, 0,this.bufferSize);
                // End of stream becomes an EOFException, so it takes the same reconnect path as
                // other read errors.
                if(read==-1)
                {    
                  sleep(0,1);
                  this.eof=true;
                  log.log(4, "EVENT, tcp tcp read eof c");
                  throw new EOFException();
                }
                else if(read<=0)
                {
                  sleep(0,1);
                  continue;
                }

                log.lastReceiveTime = SipSettings.now();

                if(read>bufferSize && read<bufferSize+400)
                {
                    read = bufferSize-20;
                }              

                if(read>bufferSize)
                {
                  sleep(0, 1);
                  continue;
                }

                this.timeouts = 0;

                // key exchange at the start of the stream
                if(read>6 && this.recvKey<=0 && this.log.detectHandshake(buff,read)>0)
                {
                  // In modes 4 and 5 recvKey comes from the first byte of the handshake: that byte
                  // plus keyOffset, or plus 7 when keyOffset is 1 or less, for handshake type 3;
                  // the plain byte otherwise. Example: first byte 10 with keyOffset 0 gives 17.
                  if(this.log.transportMode==4||this.log.transportMode==5)
                  {
                    if(this.log.detectHandshake(buff,read)==3)
                    {
                      if(SipSettings.keyOffset<=1)
                          this.recvKey = (byte)(buff[0]+7);
                      else
                          this.recvKey = (byte)(buff[0]+SipSettings.keyOffset);
                    }
                    else
                      this.recvKey = buff[0];

                    log.log(5, "EVENT,reckk = "+SipSettings.intToString(this.recvKey));
                  }
                  if(this.sendKey<=0) 
                  {
                    this.sendKey = this.log.transportKey;
                    log.log(5, "EVENT,sendk2 "+SipSettings.intToString(this.sendKey));
                  }
                  // The reply handshake is built in buff and written at once; the chunk is not
                  // parsed as data.
                  int len = this.log.encodeHandshake(buff,this.log.transportKey,false,true);

                  this.output.write(buff,0,len);
                  continue;
                }
                else if(this.recvKey>0 && (this.log.transportMode==4||this.log.transportMode==5)) //obfuscate
                {
                  // With a key set in modes 4 and 5, every received byte is XORed with recvKey
                  // before any check below.
                  for(int n=0;n<read;n++)
                  {
                    buff[n] = (byte)(buff[n]^this.recvKey);
                  }                                             
                }

                // Chunks whose first three bytes are zero are ignored.
                if(buff[0]==0 && buff[1]==0 && buff[2]==0)
                  ;
                else
                {
                    if(read>6 && this.recvKey<=0 && this.log.detectHandshake(buff,read)>0)
                    {
                      if(this.log.transportMode==4||this.log.transportMode==5)
                      {
                        if(this.log.detectHandshake(buff,read)==3)
                        {
                          if(SipSettings.keyOffset<=1)
                            this.recvKey = (byte)(buff[0]+7);
                          else
                            this.recvKey = (byte)(buff[0]+SipSettings.keyOffset);
                        }
                        else
                          this.recvKey = buff[0];
                        
                        log.log(5,"EVENT,reckk2 = "+SipSettings.intToString(this.recvKey));
                      }
                      if(this.sendKey<=0)
                      { 
                        this.sendKey = this.log.transportKey;
                        log.log(5,"EVENT,sendk3 "+SipSettings.intToString(this.sendKey));
                      }
                      int len = this.log.encodeHandshake(buff,this.log.transportKey,false,true);

                      this.output.write(buff,0,len);
                    }
                    else if(read==11 && buff[4]==' ' && buff[5]==13 && buff[6]==10 && 
                      buff[0]=='D' &&
                      buff[1]=='a' &&
                      buff[2]=='6' &&
                      buff[3]=='A' &&
                      buff[7]=='D' &&
                      buff[8]=='a' &&
                      buff[9]=='6' &&
                      buff[10]=='A')
                    {
                      // An 11-byte chunk of "Da6A \r\nDa6A" is answered with "  \r\n" and not
                      // parsed.
                      byte[] resp = SipSettings.stringToBytes("  \r\n");
                      this.output.write(resp,0,resp.length);                                   
                    }                
                    else if(read==3 && (this.log.transportMode==4 || this.log.transportMode==5) && buff[0]==' ' && buff[1]==13 && buff[2]==10)
                    {
                      // In modes 4 and 5 a 3-byte " \r\n" chunk is answered with "  \r\n", and a
                      // lone blank line below with "\r\n".
                      byte[] resp = SipSettings.stringToBytes("  \r\n");
                      this.output.write(resp,0,resp.length);                                   
                    }
                    else if(read==4 && (this.log.transportMode==4 || this.log.transportMode==5) && buff[0]==13 && buff[1]==10 && buff[2]==13 && buff[3]==10)
                    {
                      byte[] resp = SipSettings.stringToBytes("\r\n");
                      this.output.write(resp,0,resp.length);                                   
                    }              
                    else if(read>0)
                    {
                      // Modes below 3 use Content-Length framing; modes 3 and above use marker
                      // framing.
                      if(log.transportMode<3)
                        this.appendAndParse(buff,read);
                      else
                        this.processReceived(buff,read);
                    }
                }

                connectcount = 0;
                if(!this.eof)
                {
                  connectcount = 0;
                  continue;
                }
                connectcount = 0;
          }
        }
        catch(SocketTimeoutException t)
        {
          // A timeout alone does not reconnect; only the sixth one in a row sets eof.
          this.timeouts++;
          if(this.timeouts>5)
          {
              log.log(5,"WARNING, tls read timeout");
              this.eof = true;
              this.timeouts = 0;
          }
        }
        catch(Throwable t2)
        {
          this.eof = true;
          log.log(5,"tls rec ", t2);
        }

        try
        {                       
          if(!stopped)
                    sleep(0, 1);

          if(!stopped)
          {
              // eof is cleared before reconnecting, so one failure leads to one connect call with
              // the same growing delay as above.
              if(this.eof)
              {
                    this.eof = false;

                    log.log(3, "WARNING, tls reconnecting");
                    connectcount++;

                    if(connectcount > 2)
                    {
                        if(connectcount>40)
                          connectcount = 40;
                        SipSettings.sleep(connectcount * 100);
                    }
                    if(!stopped)
                    {
                      String th = this.host;                                                                        
                      int tp = this.port;
                      int cc = this.connectCount;      
                      connect(th, tp);
                    }                    
                }
            }
        }
        catch(Throwable t3)
        {
              log.log(2,"tls reconnect",t3);

              if(!stopped)
                sleep(0, 1);
        }
      }

      // Reached only when stopped breaks the loop; closes everything on the way out.
      this.shutdown();        
    }
    catch(Throwable t0)
    {
      // Any Throwable escaping the loop, including one from shutdown, ends the thread through
      // SipSettings.fatal.
      SipSettings.fatal("FATALCATCH: jredffdsd");    
    }
  }

}
