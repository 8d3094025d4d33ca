/*
 * Serves a text protocol over TCP, one client at a time. listen binds a port and starts this
 * thread, which accepts a client, collects lines until a blank one and hands each request to a
 * lazily created RtspHandler that replies through send. The socket, reader and writer fields are
 * shared between this thread and callers of send and requestStop. port doubles as a running flag:
 * zero makes run leave its loop and makes send do nothing. When run ends, closeAll releases
 * everything.
 */
package com.lanmelio.mizudroid.sipstack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public final class TcpServer extends Thread {
	SipSettings			core = null;
    CallContext         settings = null;

    ServerSocket serverSocket = null;
    Socket clientSocket = null;
    PrintWriter writer = null;
    BufferedReader reader = null;

    RtspHandler rtspHandler = null;
	

	int 				port = 0;
	int 				mode = 0;
	boolean				stopped = false;

	public TcpServer(SipSettings core, CallContext settings) {
		this.core = core;
        this.settings = settings;
	}

	private void closeAll()
	{
        core.log(5,"EVENT,simpletcp close");
		try {
            if(writer!=null) try { writer.close(); } catch (Throwable e) {}
            if(reader!=null) try { reader.close(); } catch (Throwable e) {}
            if(clientSocket!=null) try { clientSocket.close(); } catch (Throwable e) {}
            if(serverSocket!=null) serverSocket.close();

        } catch (Throwable e) { }
		try { writer = null; reader = null; clientSocket = null; serverSocket = null; port = 0; } catch (Throwable e) { }
	}

	/**
	 * Tries basePort, basePort+2 and so on up to basePort+58, keeping the first port that binds;
	 * from 8554 that is 8554, 8556, ... 8612. The thread is started even when nothing bound, in
	 * which case run exits at once and 0 is returned.
	 */
	public final int listen(int basePort)
	{
		int ret = 0;

		try
		{
            port = 0;
            for (int k = basePort; k < basePort + 60; k += 2) {
				try
				{
                    serverSocket = new ServerSocket(k);
                    port = k;
                    core.log(5,"EVENT,simpletcp listen on "+SipSettings.intToString(port));
					break;
				}
				catch (Throwable e) { core.log(4, "(SimpleTCP) listen", e); }
			}

			stopped = false;
			this.start();

			ret = port;

        } catch (Throwable e) { core.log(4, "(SimpleTCP) init", e); closeAll(); }
		return ret;
	}


	/**
	 * The fields are copied to locals because run may null them in closeAll meanwhile. Closing the
	 * sockets makes a blocked accept or readLine throw, so the loop then sees stopped and exits.
	 */
	public final void requestStop()
	{
        stopped = true;
        port = 0;
        Socket cs = clientSocket;
        ServerSocket ss = serverSocket;
        if(cs!=null) try { cs.close(); } catch (Throwable e) {}
        if(ss!=null) try { ss.close(); } catch (Throwable e) {}
	}

	/**
	 * Returns false on every path; a write happens only while a port is bound and a client writer
	 * exists.
	 */
	public final boolean send(String data)
	{
        try {
            if(port>0 && writer!=null) {
                writer.write(data);
                writer.flush();
            }
        } catch (Throwable e) { core.log(4, "(SimpleTCP) send", e); }
        return false;
	}

    int attempts = 5;

    @Override
    public final void run() {

		try {
			if(stopped) return;

			core.registerThread("tcp333");

            CrashHandler.install();

            while(!stopped)
			{
				try {
                    if(port>0)
                    {
                        // Blocks until a client connects; each new client replaces the previous
                        // socket, reader and writer.
                        clientSocket = serverSocket.accept();
                        if(clientSocket==null) {
                            SipSettings.sleep(1000);
                            continue;
                        }
                        writer = new PrintWriter(clientSocket.getOutputStream(), true);
                        reader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                        if(writer==null || reader==null)
                        {
                            SipSettings.sleep(1000);
                            continue;
                        }

                        core.log(5,"EVENT,simpletcp client connected from "+clientSocket.getRemoteSocketAddress().toString());

                        String request = "";
                        String inputLine;
                        // readLine strips line endings, so each line is stored with \r\n again,
                        // which the handler's header parsing depends on. A null line means the
                        // client closed the connection, and the loop goes back to accept.
                        while ((inputLine = reader.readLine()) != null) {
                            if(inputLine.length()==0) { // a blank line ends the request

                                // One handler is reused across requests and clients, so its CSeq
                                // and session fields carry over.
                                if(rtspHandler==null) rtspHandler = new RtspHandler(core,null);
                                rtspHandler.connection = this;
                                rtspHandler.settings = rtspHandler.connection.settings;
                                if(rtspHandler.connection!=null && request!=null && request.length()>0) rtspHandler.processRequest(request);
                                request = "";
                            }
                            else
                            {
                                request += inputLine + "\r\n";
                            }
                            if (stopped) break;
                        }
                        continue; // wait for the next client
                    }

					// Reached only when port is 0, after a failed listen or a requestStop.
					break; //leave while loop
				} catch (Throwable e) { core.log(4, "(SimpleTCP) runInner", e); }
			}
		} catch (Throwable e) { core.log(4, "(SimpleTCP) runExtern", e); }

		closeAll();
	}

}
