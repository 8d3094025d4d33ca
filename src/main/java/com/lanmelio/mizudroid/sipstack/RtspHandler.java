/*
 * Answers RTSP requests for a single stream. Each request text is parsed into the method, CSeq,
 * session and client port, and a matching response is built and written back through the TcpServer
 * connection. Parsed values live in fields and persist between requests, so a CSeq or session seen
 * earlier is reused when a later request lacks one. TcpServer sets connection and settings before
 * each processRequest call. The describe and setup replies read the SDP text, stream address,
 * server port and counters held on the shared SipSettings object.
 */
package com.lanmelio.mizudroid.sipstack;

import java.io.Closeable;

public final class RtspHandler {
	Closeable		reserved = null;
	CallContext		settings = null;
    TcpServer	    connection = null;
	SipSettings		core = null;
	int             counter = 0;
    String          method = "";
    String          cseq = "";
    int     		retryCount = 0;
    int     		clientPortNum = 0;
    String 		    clientPort = "";
    String 		    sessionId = "";

	public RtspHandler(SipSettings core, CallContext ctx)
	{
		this.core = core;
		this.settings = ctx;
	}

	/**
	 * Logs and writes the response; any error, including a missing connection, is logged and
	 * yields false.
	 */
	private boolean send(String data)
	{		
		boolean ret = false;

		try {	
			core.log(5,"EVENT,rtsp send: "+data);
			ret = connection.send(data);
		} catch (Throwable e) { core.log(4, "(RTSPServer) send", e); }
		return ret;
	}

    /**
     * Fills method, cseq, sessionId and clientPort from one request and returns true when text was
     * present. The method comes from a case-insensitive prefix match on the request line. Status
     * lines starting with rtsp become answer, and an unknown method leaves method empty, which
     * processRequest treats as a generic request.
     */
    private boolean parseParams(String content)
    {
        boolean ret = false;

        try {
            method = "";
            if(content!=null && content.length()>0) {
                String contentLo = content.toLowerCase();

                if (contentLo.indexOf("options ")==0) method = "options";
                else if (contentLo.indexOf("describe ")==0) method = "describe";
                else if (contentLo.indexOf("setup ")==0) method = "setup";
                else if (contentLo.indexOf("play ")==0) method = "play";
                else if (contentLo.indexOf("get_parameter ")==0) method = "get_parameter";
                else if (contentLo.indexOf("set_parameter ")==0) method = "set_parameter";
                else if (contentLo.indexOf("teardown ")==0) method = "teardown";
                else if (contentLo.indexOf("redirect ")==0) method = "redirect";
                else if (contentLo.indexOf("pause ")==0) method = "pause";
                else if (contentLo.indexOf("record ")==0) method = "record";
                else if (contentLo.indexOf("announce ")==0) method = "announce";
                else if (contentLo.indexOf("rtsp")==0) method = "answer";


                // A header name must follow a newline, so a match at the very start of the text is
                // ignored. Its value is requested up to the carriage return that TcpServer appends
                // to every line.
                if(contentLo.indexOf("\ncseq:")>0)
                {
                    cseq = "CSeq: "+core.extractBetween(content,"\ncseq:","\r",false).trim();
                }
                // A session id is adopted only while none is known, so the first one seen stays
                // until setup replaces it.
                if(sessionId.length()<=0 && contentLo.indexOf("\nsession:")>0)
                {
                    sessionId = core.extractBetween(content,"\nsession:","\r",false).trim();
                }


                if(contentLo.indexOf("\ntransport:")>0)
                {
                    // For client_port=5000-5001;mode=play, clientPort becomes 5000-5001 and
                    // clientPortNum becomes 5000. A non-numeric value keeps the previous number,
                    // and only a positive number is copied to core.rtspClientPort.
                    if(contentLo.indexOf("client_port=")>0) {
                        clientPort = core.extractBetween(content,"client_port=","\r",false).trim();
                        clientPort = core.cutAt(clientPort,";",true);
                        clientPortNum = SipSettings.parseInt(core.cutAt(clientPort,"-",true),clientPortNum);
                        if(clientPortNum>0) core.rtspClientPort = clientPortNum;
                        core.log(5,"EVENT,clientportnum set to "+SipSettings.intToString(clientPortNum));
                    }
                }

                ret = true;
            }
        } catch (Throwable e) { core.log(4, "(RTSPServer) ParseParams", e); ret = false; }
        return ret;
    }

    final boolean processRequest(String data)
    {
        boolean ret = false;

        try {

            if (data != null && data.length() > 0) {
                String response = "";

                core.log(5,"EVENT,rtsp rec: "+data);

                parseParams(data);
                // Until some request carries a CSeq, responses use a fixed CSeq: 10.
                if (cseq.length()<=0) cseq = "CSeq: 10";

                if (method.equals("options")) {
                    response += "RTSP/1.0 200 OK\r\n";
                    response += "Public: DESCRIBE, OPTIONS, SETUP, PLAY, TEARDOWN\r\n";
                    response += cseq+"\r\n";
                    response += "Server: Example RTSP 1.0\r\n";
                }
                else if (method.equals("describe")) {

                    // The SDP body is built on the first describe and reused afterwards;
                    // Content-Length counts its characters.
                    if(core.rtspSdp.length()<=0) core.buildSdp(settings,2,"");

                    response += "RTSP/1.0 200 OK\r\n";
                    response += "Content-Type: application/sdp\r\n";
                    response += "Cache-Control: no-cache\r\n";
                    response += "Content-Base: "+core.streamSource.getVideoPlaybackAddress()+"/\r\n";
                    response += cseq+"\r\n";
                    response += "Server: Example RTSP 1.0\r\n";
                    response += "Content-Length: "+SipSettings.intToString(core.rtspSdp.length())+"\r\n";
                    response += "\r\n";
                    response += core.rtspSdp;
                }
                else if (method.equals("setup")) {
                    // Every setup gets a fresh session id of the form s<counter>h<random>. A
                    // transport list that offers TCP but not UDP is refused with 461. Otherwise
                    // the reply echoes the client ports and offers the server port and the port
                    // above it.
                    sessionId = "s"+SipSettings.intToString(core.getSessionCounter())+"h"+SipSettings.intToString(SipSettings.getRandomNumber());
                    if(data.indexOf("RTP/AVP/TCP")>=0 && data.indexOf("RTP/AVP/UDP")<0) {
                        response += "RTSP/1.0 461 Unsupported Transport\r\n";
                        response += cseq+"\r\n";
                        response += "Session: "+sessionId+"\r\n";
                        response += "Server: Example RTSP 1.0\r\n";
					}
					else {
                        response += "RTSP/1.0 200 OK\r\n";
                        response += "Transport: RTP/AVP/UDP;unicast;mode=play;client_port=" + clientPort + ";server_port=" + SipSettings.intToString(core.rtspServerPort) + "-" + SipSettings.intToString(core.rtspServerPort + 1) + ";source=127.0.0.1\r\n";
                        response += "Cache-Control: no-cache\r\n";
                        response += cseq + "\r\n";
                        response += "Session: " + sessionId + "\r\n";
                        response += "Server: Example RTSP 1.0\r\n";
					}                    
                }
                else if (method.equals("play")) {
                    // A play without a prior setup still gets a session id, marked with an f
                    // prefix.
                    if(sessionId.length()<=0) sessionId = "f"+SipSettings.intToString(core.getSessionCounter())+"h"+SipSettings.intToString(SipSettings.getRandomNumber());

                    response += "RTSP/1.0 200 OK\r\n";
                    response += "RTP-Info: url="+core.streamSource.getVideoPlaybackAddress()+"/streamid=0;seq=0\r\n";
                    response += cseq+"\r\n";
                    response += "Session: "+sessionId+"\r\n";
                    response += "Server: Example RTSP 1.0\r\n";
                }
                else if (method.equals("answer")) {
					return true;
				}
                else {
                    response += "RTSP/1.0 200 OK\r\n";
                    response += cseq+"\r\n";
					if(sessionId.length()>0) response += "Session: "+sessionId+"\r\n";
                    response += "Server: Example RTSP 1.0\r\n";
                }
                // Every response ends with an empty line; for describe, this CRLF follows the SDP
                // body.
                response += "\r\n";

                ret = send(response);
            }
        }catch (Throwable e) { core.log(4,"(RTSPServer) ProcessReceived",e); }
        return ret;
    }
	


}
