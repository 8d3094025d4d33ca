/*
 * Runs a small command endpoint on its own thread that takes text requests over UDP, a loopback
 * TCP listener or an outgoing TCP connection, turns each one into a call on the engine's API
 * handler, and writes the result back on the same channel. startListeners picks exactly one
 * transport and records it in transport. run then reads bytes in a loop and hands them to
 * processReceived, which collects them in receivedData. processBuffer cuts complete requests out
 * of that buffer, parses parameters, lets processCommand dispatch, wraps the answer and sends it
 * through sendString and sendRaw. All parsing state lives in shared fields that the loop thread
 * changes per request, and requestStop ends the loop by setting bNeedStop and closing the sockets.
 */
package com.lanmelio.mizudroid.sipstack;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public final class WpApiServer extends Thread {
	/**
	 * Supplies the parsing helpers, logging, addresses, decoding and the API handler; every method
	 * except logWp uses it without a null check, so it must be set.
	 */
	SipSettings engine = null;
	ServerSocket acceptingServer = null;
	Socket acceptingClient = null;
	Socket connectingClient = null;
	/**
	 * When transport is 3, the same UDP socket receives requests and sends answers to
	 * remoteAddr:remotePort.
	 */
	DatagramSocket acceptingUdpClient = null;
	/**
	 * Streams of whichever TCP socket is active, either the accepted client or the outgoing
	 * connection; null in UDP mode and between connections.
	 */
	InputStream inputStream = null;
	OutputStream outputStream = null;
	RtspHandler answerHandler = null;
	/**
	 * Set by requestStop, possibly from another thread; the run loop and sendRaw both check it.
	 */
	boolean bNeedStop = false;
	/**
	 * 0 means nothing is open, 1 an outgoing TCP connection, 2 the loopback TCP listener and 3
	 * UDP; startListeners sets it, and closeAll and requestStop reset it to 0.
	 */
	int transport = 0;
	long lastActivity = 0;
	/**
	 * UDP reply destination; remotePort starts at the static default and follows the sender's port
	 * when a packet arrives from remoteAddr on another port.
	 */
	String remoteAddr = "";
	int remotePort = SipSettings.apiRemotePort;
	/**
	 * Offset passed to inputStream.read; it is reset to 0 on errors, reconnects and every new
	 * buffer.
	 */
	int readPos = 0;
	/**
	 * -1 before any request, 0 for raw text, 1 for a request starting with GET, POST or PUT, 2 for
	 * such a request that also contains HTTP/1.0; it decides whether HTTP headers are put in front
	 * of the answer.
	 */
	int httpmode = -1;
	/**
	 * Name-to-value map built from the BOFLINE entries of a framed command; while it is null or
	 * empty, getParam searches the raw command text instead.
	 */
	HashMap pm = null;
	/**
	 * Text gathered across reads until a full request is found; text left after an EOFCOMMAND
	 * stays here for the next pass.
	 */
	String receivedData = "";
	/**
	 * Value of the second named BOFLINE entry, cut to 100 characters; every formatted result
	 * echoes it after RPARAM1.
	 */
	String param1 = "";

	/**
	 * Request text under processing; processBuffer narrows it to the frame content and
	 * extractParam searches it.
	 */
	String command = "";
	/**
	 * True after BOFCOMMAND is seen in the buffer; it makes processBuffer wait for EOFCOMMAND
	 * instead of a line end, and it is dropped on a later pass once the buffer is longer than 120
	 * characters.
	 */
	boolean inCommand = false;
	/**
	 * Number of getParam calls since processCommand last reset it; it picks the positional
	 * fallback names param1, param2 and so on.
	 */
	int getparamcalls = 0;
	/**
	 * Function name of the current request; processCommand dispatches on it, and the SOAP, XML and
	 * JSON wrappers echo it.
	 */
	String frequest = "";

	/**
	 * Only stores the engine and a timestamp; no socket is opened until run calls startListeners.
	 */
	public WpApiServer(SipSettings param) {
		this.engine = param;

		lastActivity = SipSettings.now();
	}

	/**
	 * Reads through getParam with an empty default, so a missing value reaches parseInt as "" and
	 * defaultvalue comes back; because each call advances getparamcalls, the order of calls fixes
	 * which positional name is tried.
	 */
	private int getIntParam(String name, int defaultvalue) {
		String str = getParam(name, "");
		return SipSettings.parseInt(str, defaultvalue);
	}

	/**
	 * Same lookup as getIntParam, parsed with the SipSettings.parseInt overload that takes a
	 * boolean default.
	 */
	private boolean getBoolParam(String name, boolean defaultvalue) {
		String str = getParam(name, "");
		return SipSettings.parseInt(str, defaultvalue);
	}

	/**
	 * Looks a value up by name, then by the positional name "param"+N, where N is this call's
	 * count since the last reset. For API_Call, line falls back to param1 and peer to param2. A
	 * found value is not returned as it is: it and defstr go through engine.resolveParamValue, and
	 * that result is returned. When nothing is found, defstr comes back unchanged.
	 */
	private String getParam(String pname, String defstr) {
		// The count goes up before the lookup, so the first call after processCommand resets it to
		// 0 tries "param1".
		++getparamcalls;
		String val = "";
		String pn = pname != null ? pname : "";
		pn = pn.trim();
		
		// Without a framed parameter map, both the named and the positional lookups search the raw
		// command text.
		if (pm == null || pm.isEmpty())
		{
			if (pn.length() > 0)
				val = extractParam(pn);
		
			if (val == null || val.length() <= 0)
				val = extractParam("param"+SipSettings.intToString(getparamcalls));
		}
		else
		{
			if (pn.length() > 0)
				val = (String) pm.get(pn);
		
			if (val == null || val.length() <= 0)
				val = (String) pm.get("param"+SipSettings.intToString(getparamcalls));
		}


		// Strips one pair of double quotes and then one pair of single quotes, so "'abc'" in
		// double quotes becomes 'abc' and then abc.
		if (val != null && val.length() > 0) {
			val = val.trim();

			if (val.length() > 1 && val.charAt(0) == '"'
					&& val.charAt(val.length() - 1) == '"') {
				val = val.substring(1, val.length() - 1);
				val = val.trim();
			}

			if (val.length() > 1 && val.charAt(0) == '\''
					&& val.charAt(val.length() - 1) == '\'') {
				val = val.substring(1, val.length() - 1);
				val = val.trim();
			}

			// Only a non-empty value is handed to resolveParamValue, and its result replaces the
			// default that is returned.
			if (val != null && val.length() > 0)
				defstr = engine.resolveParamValue(val, defstr);
		}

		return defstr;
	}

	/**
	 * Builds the reply body with no separators between parts: function API_GetLine, empty param1
	 * and result 2 give "APIREQUEST:API_GetLineRPARAM1:APIRESULT:2". Because it never starts with
	 * ERROR, processBuffer always counts such a reply as success.
	 */
	private String formatResult(String function, String result)
	{
		return "APIREQUEST:"+function+"RPARAM1:"+param1+"APIRESULT:"+result;
	}

	private String formatResult(String function, int result)
	{
		return "APIREQUEST:"+function+"RPARAM1:"+param1+"APIRESULT:"+SipSettings.intToString(result);
	}

	/**
	 * Booleans are written as the literal words true and false.
	 */
	private String formatResult(String function, boolean result)
	{
		if(!result)
			return "APIREQUEST:"+function+"RPARAM1:"+param1+"APIRESULT:false";
		else
			return "APIREQUEST:"+function+"RPARAM1:"+param1+"APIRESULT:true";
	}
	
	/**
	 * Tries a fixed list of patterns against command and keeps the first non-empty match, so the
	 * order decides which form wins: an XML element, a tag suffix, a JSON string member, query
	 * forms led by &, / or ? ending at & or space, an HTML name/value pair, and bare name= or
	 * name: ending at &, CR or space. For "GET /api?function=API_Call&line=1 HTTP/1.1", the name
	 * function first matches through "?function=" up to "&", giving API_Call.
	 */
	private String extractParam(String param) {
		String result = "";
		try {
			param = param.trim();
			// The name is lowercased before the patterns are built from it.
			param = param.toLowerCase();

			if (param.length() > 0) {
				if (result.length() <= 0)
					result = engine.extractBetween(command, "<" + param
							+ ">", "</" + param + ">", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, param + ">",
							"<", false);

				// JSON
				if (result.length() <= 0)
					result = engine.extractBetween(command, "\""+ param + "\":\"",
							"\"", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, "&" + param
							+ "=", "&", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, "/" + param
							+ "=", "&", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, "?" + param
							+ "=", "&", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, "&" + param
							+ "=", " ", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, "name=\""
							+ param + "\" value=\"", "\"", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, param + "=",
							"&", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, param + "=",
							"\r", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, param + ":",
							"\r", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, "?" + param
							+ "=", " ", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, "/" + param
							+ "=", " ", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, param + "=",
							" ", false);

				if (result.length() <= 0)
					result = engine.extractBetween(command, param + ":",
							" ", false);

				// A match that ran to the end of an HTTP request line is cut before " HTTP/", so
				// "...&line=1 HTTP/1.1" gives 1 and not "1 HTTP/1.1".
				if (result.indexOf(" HTTP/") >= 0)
					result = result.substring(0, result.indexOf(" HTTP/"));

				result = result.trim();

				if (result.length() > 1 && result.charAt(0) == '"'
						&& result.charAt(result.length() - 1) == '"') {
					result = result.substring(1, result.length() - 1);
					result = result.trim();
				}

				if (result.length() > 1 && result.charAt(0) == '\''
						&& result.charAt(result.length() - 1) == '\'') {
					result = result.substring(1, result.length() - 1);
					result = result.trim();
				}

				// Drops one trailing semicolon, as left by "name=value;" forms.
				if (result.length() > 0
						&& result.charAt(result.length() - 1) == ';') {
					result = result.substring(0, result.length() - 1);
					result = result.trim();
				}

				// URL decoding runs last, so %20 and + become spaces. A malformed escape throws,
				// and then the trimmed text from before decoding is returned, because the catch
				// block keeps result as it is.
				result = URLDecoder.decode(result, "UTF-8");

			}
		} catch (Throwable t) {
			// On any failure the read offset is reset and the partial result is returned.
			readPos = 0;
			engine.log(4, "(wpapi) GetParamEx", t);
		}

		return result;
	}

	/**
	 * Drops messages above engine.logLevel; the " [wpapi]" tag is added to every message except
	 * those at levels 0 and 1 when logLevel is 5 or lower.
	 */
	private void logWp(int level, String text) {
		if (engine == null || level > engine.logLevel)
			return;

		if (level < 2 && engine.logLevel <= 5)
			engine.log(level, text);
		else {
			text = text + " [wpapi]";
			engine.log(level, text);
		}
	}

	/**
	 * Adds a chunk to receivedData and, once at least 10 characters have been collected, calls
	 * processBuffer up to 10 times. processBuffer returns true only when it split a request off
	 * and left text behind, so one read that holds several EOFCOMMAND-ended frames is answered
	 * pass by pass; anything left after 10 passes waits for the next read.
	 */
	private void processReceived(boolean bUDP, String data) {
		try {
			readPos = 0;
			if (data.length() > 0) {
				receivedData = receivedData + data;
				// At trace level 5, chunks containing API_Poll are not logged, which keeps
				// frequent polling out of the log; level 6 logs them as well.
				if (engine.traceLevel >= 5
						&& (engine.traceLevel >= 6 || data
								.indexOf("API_Poll") < 0))
					logWp(
									6,
									"EVENT,wpapi receivedin ("
											+ SipSettings.intToString(data.length())
											+ ") " + data);

				// Buffers shorter than 10 characters are held until more data arrives.
				if (receivedData.length() < 10) {
					if (engine.traceLevel >= 5)
						logWp(5, "EVENT,wpapi wait for more " + receivedData);
				} else {
					boolean res = true;
					for (int i = 0; i < 10; ++i) {
						res = processBuffer(bUDP);
						if(!res || receivedData.length() <= 0)
							break;
					}
				}
			}

		} catch (Throwable t) {
			readPos = 0;
			engine.log(4,
					"(wpapi) ProcessReceived", t);
		}
	}

	/**
	 * Decides whether the buffer holds a complete request, moves it into command, parses it,
	 * dispatches it, wraps the answer and sends it. It returns true only when text remains after
	 * an EOFCOMMAND split. Waiting, a consumed buffer, empty frame content and errors all return
	 * false, which stops the loop in processReceived.
	 */
	private boolean processBuffer(boolean bUDP) {
		boolean resdoubled = false;
		try {

			if (receivedData.length() < 10) {
				if (engine.traceLevel >= 5)
					logWp(5, "EVENT,wpapi wait for moreb " + receivedData);
				return false;
			}

			int pos = 0;
			// The position found here is overwritten below; only the inCommand flag matters at
			// this point.
			if (inCommand == false
					&& (pos = receivedData.indexOf("BOFCOMMAND")) >= 0)
				inCommand = true;
			else if (inCommand == true && receivedData.length() > 120)
				inCommand = false;

			// HTTP is recognised only by a GET, POST or PUT prefix at the very start of the
			// buffer.
			if (receivedData.indexOf("GET ") == 0)
				httpmode = 1;
			else if (receivedData.indexOf("POST ") == 0)
				httpmode = 1;
			else if (receivedData.indexOf("PUT ") == 0)
				httpmode = 1;
			else
				httpmode = 0;

			if (httpmode > 0 && receivedData.indexOf("HTTP/1.0") >= 0)
				httpmode = 2;

			pos = receivedData.indexOf("EOFCOMMAND");
			// Without EOFCOMMAND: a framed request waits for it, an unframed TCP request waits for
			// CRLF, and an HTTP request waits for the blank line that ends the headers. A UDP
			// datagram skips the CRLF wait and is taken whole.
			if (pos < 0) {
				if (inCommand == true) {
					if (engine.traceLevel >= 5)
						logWp(
										5,
										"EVENT,wpapi wait for EOFCOMMAND "
												+ receivedData);
					return false;
				} else if (receivedData.indexOf("\r\n") < 0 && !bUDP) {
					if (engine.traceLevel >= 5)
						logWp(
										5,
										"EVENT,wpapi wait for eol "
												+ receivedData);
					return false;
				} else if (httpmode > 0
						&& receivedData.indexOf("\r\n\r\n") < 0) {
					if (engine.traceLevel >= 5)
						logWp(
										5,
										"EVENT,wpapi wait for http eol "
												+ receivedData);
					return false;
				}

				command = receivedData;
				receivedData = "";
			} else {
				// the frame is complete: what follows is a new request
				inCommand = false;
				// Splits right after the 10-character EOFCOMMAND marker when at least two
				// characters follow it. A frame followed by CRLF leaves "\r\n" in receivedData and
				// returns true; the next pass sees fewer than 10 characters and stops. With
				// exactly one trailing character, the whole buffer is taken as the command.
				if (pos < receivedData.length() - 10 - 1) {
					int separatorLen = 10;
					command = receivedData.substring(0, pos + separatorLen);
					receivedData = receivedData.substring(pos + separatorLen);
					resdoubled = true;
				} else {
					command = receivedData;
					receivedData = "";
				}
			}

			// Clears the previous request's function name, parameters and param1 so none of them
			// reaches this answer.
			frequest = "";
			if (pm != null)
				pm.clear();
			param1 = "";
			if (engine.traceLevel >= 5
					&& (engine.traceLevel >= 6 || command
							.indexOf("API_Poll") < 0))
				logWp(
								6,
								"EVENT,wpapi process ext ("
										+ SipSettings.intToString(command.length())
										+ ") " + command);

			String answer = "";

			boolean binary = false;
			// A crossdomain.xml request outside a frame is answered with the fixed policy document
			// below, and no dispatch takes place. The name must appear after index 0.
			if (command.indexOf("crossdomain.xml") > 0
					&& command.indexOf("BOFCOMMAND") < 0) {
				binary = true;
				String str = "";
				str += "<?xml version=\"1.0\"?>\r\n";
				str += "<!DOCTYPE cross-domain-policy SYSTEM \"http://www.adobe.com/xml/dtds/cross-domain-policy.dtd\">\r\n";
				str += "<cross-domain-policy>\r\n";
				str += "<site-control permitted-cross-domain-policies=\"all\"/>\r\n";
				str += "<allow-access-from domain=\"*\" secure=\"false\"/>\r\n";
				str += "<allow-http-request-headers-from domain=\"*\" headers=\"*\" secure=\"false\"/>\r\n";
				str += "</cross-domain-policy>\r\n";
				str += "\r\n";

				answer = str;
			}

			if (!binary)
			{
				// A command starting with "encrypted__" is decoded by the engine before parsing;
				// the check is repeated after frame extraction because the frame content may be
				// encoded too.
				if (command.indexOf("encrypted__") == 0)
				{
					command = engine.decodeValue(command);
				}
				
				// framed command: BOFCOMMAND ... EOFCOMMAND with BOFLINE name=value EOFLINE entries
				if ((command.indexOf("BOFCOMMAND") > 0 || command.indexOf("BOFLINE") > 0)
						&& command.indexOf("EOFCOMMAND") > 0) {
					command = engine.extractBetween(command, "BOFCOMMAND", "EOFCOMMAND", false);
					if (command.length() <= 0) {
						if (engine.traceLevel >= 5)
							logWp(
											5,
											"EVENT,wpapi no command content "
													+ command);
						return false;
					}
				
					if (command.indexOf("encrypted__") == 0)
					{
						command = engine.decodeValue(command);
					}
					
					if(pm == null)
						pm = new HashMap();
					pm.clear();
					param1 = "";
					int paramcnt = 0;
					int pmloop = 0;
					// Reads at most 100 BOFLINE entries. Each pass drops the text through the next
					// BOFLINE, takes the text up to EOFLINE and splits it at "=". "BOFLINE
					// function=API_Call EOFLINE BOFLINE line=1 EOFLINE" gives function=API_Call
					// and line=1, and param1 becomes "1".
					for (pmloop = 0; pmloop < 100; ++pmloop) {
						command = engine.substringAfter(command, "BOFLINE", false);
						if (command.length() > 0) {
							String line = engine.substringBefore(command, "EOFLINE", false);
							if (line.length() > 0) {
								String name = engine.substringBefore(line, "=", false);
								String val = engine.substringAfter(line, "=", false);
								name = name.trim();
								val = val.trim();
								// Entries with an empty name are skipped and not counted; a
								// repeated name overwrites the earlier value in pm but still
								// counts.
								if (name.length() > 0) {
									++paramcnt;
									pm.put(name, val);
									if (paramcnt == 2) {
										param1 = val;
										if (param1.length() > 100)
											param1 = param1.substring(0, 100);
									}
								}
							}
						} else {
							break;
						}
					}

					// An empty map is only logged; getParam then falls back to searching whatever
					// text is left in command.
					if (pm.isEmpty()) {
						if (engine.traceLevel >= 5)
							logWp(
											5,
											"EVENT,wpapi no command content b "
													+ command);
					}
				}
				answer = processCommand();
			}

			if (answer == null)
				answer = "";

			String rawAnswer = answer;

			String commandlowercase = command.toLowerCase();

			// Status 200 for a non-empty answer that does not start with ERROR, otherwise 499; the
			// code appears only inside the SOAP, XML and JSON bodies, while an HTTP status line
			// always says 200 OK.
			int result = 499;
			if (answer.length() > 0 && answer.indexOf("ERROR") != 0)
				result = 200;

			String ctype = "text/plain";

			// Picks the answer format from the lowercased request. SOAP needs /soap+xml or
			// soapaction plus a closing tag. XML needs /xml with tags, or an rdf closing tag. JSON
			// needs /json plus {, : and a quote. Anything else stays plain text with no wrapper.
			if (binary)
				ctype = "text/xml";
			else if ((commandlowercase.indexOf("/soap+xml") >= 0 || commandlowercase
					.indexOf("soapaction") >= 0)
					&& (commandlowercase.indexOf("</") >= 0 && commandlowercase
							.indexOf(">") >= 0)) {
				ctype = "application/soap+xml";

				String str = "";
				str += "<?xml version=\"1.0\"?>\r\n";
				str += "<soap:Envelope\r\n";
				str += "xmlns:soap=\"http://www.w3.org/2001/12/soap-envelope\"\r\n";
				str += "soap:encodingStyle=\"http://www.w3.org/2001/12/soap-encoding\">\r\n";
				// The namespace URI is built from engine.webDomain; the answer and the function
				// name are HTML-escaped before going into the elements.
				str += "<soap:Body xmlns:m=\"http://www."
						+ engine.webDomain
						+ "/mvapi\">\r\n";
				str += "  <m:mvapianswer>\r\n";
				str += "	<m:code>" + SipSettings.intToString(result)
						+ "</m:code>\r\n";
				str += "	<m:text>" + TextUtils.htmlEncode(answer)
						+ "</m:text>\r\n";
				str += "	<m:frequest>" + TextUtils.htmlEncode(frequest) + "</m:frequest>\r\n";
				str += "  </m:mvapianswer>\r\n";
				str += "</soap:Body>\r\n";
				str += "</soap:Envelope>\r\n";

				answer = str;
			} else if ((commandlowercase.indexOf("/xml") >= 0 && (commandlowercase
					.indexOf("</") >= 0 && commandlowercase.indexOf(">") >= 0))
					|| (commandlowercase.indexOf("</rdf:") >= 0 && commandlowercase
							.indexOf(">") >= 0)) {
				ctype = "text/xml";

				String str = "";
				str += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
				str += "<mvapianswer>\r\n";
				str += "  <code>" + SipSettings.intToString(result)
						+ "</code>\r\n";
				str += "  <text>" + TextUtils.htmlEncode(answer)
						+ "</text>\r\n";
				str += "  <frequest>" + TextUtils.htmlEncode(frequest) + "</frequest>\r\n";
				str += "</mvapianswer>\r\n";

				answer = str;
			} else if (commandlowercase.indexOf("/json") >= 0
					&& (commandlowercase.indexOf("{") >= 0
							&& commandlowercase.indexOf(":") >= 0 && commandlowercase
							.indexOf("\"") >= 0)) {
				ctype = "application/json";

				String str = "";
				str += "{\r\n";
				str += "  \"code\": " + SipSettings.intToString(result)
						+ ",\r\n";
				// JSONObject.quote adds the surrounding quotes and escapes the text, so answers
				// with quotes or line breaks stay valid JSON.
				str += "  \"text\": " + JSONObject.quote(answer)
						+ ",\r\n";
				str += "  \"frequest\": " + JSONObject.quote(frequest)
						+ "\r\n";
				str += "}\r\n";

				answer = str;
			}

			// Content-Length is taken from the wrapped body before the header block is put in
			// front of it.
			if (httpmode > 0) {
				String resp = "";
				if (httpmode == 2)
					resp += "HTTP/1.0 200 OK\r\n";
				else
					resp += "HTTP/1.1 200 OK\r\n";

				resp += "Server: ExampleCorp\r\n";
				// The Date header is formatted in GMT; if formatting throws, the header is left
				// out and the answer is still sent.
				try {
					Calendar cal = Calendar.getInstance(TimeZone
							.getTimeZone("GMT"));
					SimpleDateFormat sdf = new SimpleDateFormat(
							"EEE, dd MMM yyyy HH:mm:ss");
					String calstr = sdf.format(cal.getTime());
					resp += "Date: " + calstr + " GMT\r\n";
				} catch (Throwable t) {
				}

				resp += "Access-Control-Allow-Origin: *\r\n";
				resp += "Content-Type: " + ctype + "\r\n";
				resp += "Content-Length: " + SipSettings.intToString(answer.length())
						+ "\r\n";
				resp += "\r\n";
				answer = resp + answer;

				if (engine.traceLevel >= 6)
					logWp(5, "EVENT,wpapi answer a: " + answer);

				sendString(answer);
			} else {
				if (engine.traceLevel >= 6)
					logWp(5, "EVENT,wpapi answer b: " + rawAnswer);

				sendString(answer);
			}

		} catch (Throwable t) {
			// On any exception the buffered input is discarded, so the same broken text is not
			// parsed again on the next read.
			receivedData = "";
			readPos = 0;
			engine.log(4,
					"(wpapi) ProcessCommandExtern", t);
			return false;
		}

		return resdoubled;
	}

	/**
	 * Tries the transports in order and keeps the first that works: UDP when apiUdpPort is above
	 * 1, a loopback TCP listener when apiTcpPort is above 1 and UDP did not start, and an outgoing
	 * connection when apiAddress is longer than 2 characters and nothing else started. On success
	 * it raises the "START,api" event; otherwise it closes everything and returns false.
	 */
	private boolean startListeners() {
		boolean result = true;
		try {
			bNeedStop = false;
			transport = 0;
			lastActivity = SipSettings.now();

			if (SipSettings.apiUdpPort > 1) {
				try {
					acceptingUdpClient = new DatagramSocket(null);
					acceptingUdpClient.setReuseAddress(true);
					// A null address in InetSocketAddress means the wildcard address, so UDP
					// listens on all interfaces when apiAddress is set and only on loopback when
					// it is empty.
					acceptingUdpClient.bind(new InetSocketAddress(this.engine.apiAddress.length() > 0 ? null : InetAddress.getLoopbackAddress(),
							SipSettings.apiUdpPort));
					transport = 3;
					logWp(
									5,
									"EVENT,wpapi udp listen on "
											+ SipSettings.intToString(SipSettings.apiUdpPort));

					if (this.engine.apiAddress.length() > 0) 
					{ 
						remoteAddr = engine.extractHost(SipSettings.normalizeAddress(engine.apiAddress), 8445);
						remotePort = SipSettings.extractPort(engine.apiAddress, SipSettings.apiRemotePort);
					}
					
					if (remoteAddr.length() <= 0
							|| engine.isValidAddress(remoteAddr) == false)
						this.remoteAddr = "127.0.0.1";

					if (remotePort < 3)
						this.remotePort = SipSettings.apiRemotePort;

					SipSettings.apiRemotePort = remotePort;

				} catch (Throwable t) {
					acceptingUdpClient = null;
					engine.log(4, "(wpapi) udp listen", t);
				}
			}

			if (SipSettings.apiTcpPort > 1 && transport <= 0) {
				try {
					// Listens on loopback only, with a backlog of 50 pending connections.
					acceptingServer = new ServerSocket(
							SipSettings.apiTcpPort, 50, InetAddress.getLoopbackAddress());
					transport = 2;
					logWp(
									5,
									"EVENT,wpapi tcp listen on "
											+ SipSettings.intToString(SipSettings.apiTcpPort));
				} catch (Throwable t) {
					acceptingServer = null;
					engine.log(4, "(wpapi) tcp listen",
							t);
				}
			}

			if (engine.apiAddress.length() > 2 && transport <= 0) {
				try {
					String host = SipSettings.normalizeAddress(engine.apiAddress);
					host = engine.extractHost(host, 8445);
					int port = SipSettings.extractPort(engine.apiAddress, SipSettings.apiRemotePort);
					connectingClient = new Socket();
					// connect is called with no timeout, so startup blocks until the connection is
					// made or fails.
					connectingClient.connect(new InetSocketAddress(host,
							port));
					inputStream = connectingClient.getInputStream();
					outputStream = connectingClient.getOutputStream();
					transport = 1;
					logWp(5, "EVENT,wpapi connected to  " + engine.apiAddress);
				} catch (Throwable t) {
					engine.log(4,
							"(wpapi) connect " + engine.apiAddress, t);
				}
			}

			if (transport > 0) {
				logWp(3,
						"EVENT, wpapi started successfully " + SipSettings.intToString(transport));
				bNeedStop = false;
				engine.notifyEvent("START,api");
			} else {
				logWp(2, "WARNING, failed to start wpapi " +
						SipSettings.intToString(SipSettings.apiTcpPort) + " " + engine.apiAddress);
				
				closeAll();
				result = false;
			}
		} catch (Throwable t) {
			engine.log(4, "wpapi init", t);
			closeAll();
			result = false;
		}

		return result;
	}

	/**
	 * Closes the current connection and both listening sockets and sets transport to 0; close
	 * errors are ignored.
	 */
	private void closeAll() {
		closeStreams();

		if (acceptingUdpClient != null) {
			try {
				acceptingUdpClient.close();
			} catch (Throwable t) {
			}
		}
		if (acceptingServer != null) {
			try {
				acceptingServer.close();
			} catch (Throwable t) {
			}
		}
		acceptingServer = null;
		acceptingUdpClient = null;
		transport = 0;
	}

	/**
	 * Closes only the per-connection socket and its streams and clears the receive state; the
	 * listener stays open, so TCP-listen mode can accept the next client.
	 */
	private void closeStreams() {
		try {
			readPos = 0;
			receivedData = "";
			inCommand = false;

			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Throwable t) {
				}
			}

			if (acceptingClient != null) {
				try {

					acceptingClient.close();
				} catch (Throwable t) {
				}
			}
			if (connectingClient != null)
				connectingClient.close();

		} catch (Throwable t) {
		}

		try {
			outputStream = null;
			inputStream = null;
			acceptingClient = null;
			connectingClient = null;
		} catch (Throwable t) {
		}

	}

	/**
	 * Needs engine.apiHandler to be set. It reads the function name, resets the positional
	 * counter, compares the name case-insensitively against the fixed list and calls the handler.
	 * Java evaluates arguments from left to right, so for API_Hangup the line value falls back to
	 * param1 and reasontext to param2.
	 */
	private String processCommand() {
		String result = null;
		try {
			AccountSettings api = engine.apiHandler;
			if (api == null) {
				if (engine.traceLevel >= 5)
					logWp(
									5,
									"WARNING,wpapi wp not initialized");
				result = "ERROR: not initialized";
			} else {
				frequest = this.getParam("function", "");
				int funcnamelen = frequest.length();
				if (funcnamelen <= 0) {
					if (engine.traceLevel >= 5)
						logWp(
										5,
										"WARNING,wpapi no function name");
					result = "ERROR: no function name parameter";
				} else {
					// The reset comes after the function lookup, so the first argument of every
					// function falls back to param1.
					getparamcalls = 0;

					if (engine.traceLevel >= 5)
						logWp(
										5,
										"EVENT,wpapi process command ("
												+ SipSettings.intToString(command
														.length()) + ") "
												+ frequest);

					if (frequest.equalsIgnoreCase("API_Poll")) {
						result = formatResult(frequest, api.poll());
					} else if (frequest.equalsIgnoreCase("API_TestEcho")) {
						result = formatResult(frequest, api.echoTest(getParam(
								"echo", "")));
					} else if (frequest.equalsIgnoreCase("API_Test")) {
						result = formatResult(frequest, api.initApi());
					} else if (frequest.equalsIgnoreCase("API_TestEx")) {
						result = formatResult(frequest, api.getApiVersion());
					} else if (frequest.equalsIgnoreCase("API_GetStatus")) {
						result = formatResult(frequest, api.getStatus(getIntParam("line", -1), getIntParam("strict", 0)));
					} else if (frequest.equalsIgnoreCase("API_HTTPKeepAlive")) {
						result = formatResult(frequest, api.httpKeepAlive());
					} else if (frequest.equalsIgnoreCase("API_HasLicenseLimit")) {
						result = formatResult(frequest, api.getLicenseLimit());
					} else if (frequest.equalsIgnoreCase("API_EnterLicKey")) {
						result = formatResult(frequest, api.enterLicenseKey(getParam("lickey", "")));
					} else if (frequest.equalsIgnoreCase("API_CanShowLicKeyUserInput")) {
						result = formatResult(frequest, api.canShowLicKeyInput());
					} else if (frequest.equalsIgnoreCase("API_SetDIDChange")) {
						result = formatResult(frequest, api.checkDidChange(getParam("did1", ""), getParam("did2", "")));
					} else if (frequest.equalsIgnoreCase("API_SetParameters")) {
						result = formatResult(frequest, api.setParameters(getParam("parameters", "")));
					} else if (frequest.equalsIgnoreCase("API_SetParameter")) {
						result = formatResult(frequest, api.setParameter(getParam("param", ""), getParam("value", "")));
					} else if (frequest.equalsIgnoreCase("API_SetCredentialsMD5")) {
						result = formatResult(frequest, api.setCredentialsMd5(getParam("server", ""), getParam("username", ""), getParam("md5", ""), getParam("realm", "")));
					} else if (frequest.equalsIgnoreCase("API_SetCredentials")) {
						result = formatResult(frequest, api.setCredentials(getParam("server", ""), getParam("username", ""), getParam("password", ""), getParam("authname", ""), getParam("displayname", "")));
					} else if (frequest.equalsIgnoreCase("API_StartStack")) {
						result = formatResult(frequest, api.startStack());
					} else if (frequest.equalsIgnoreCase("API_Start")) {
						result = formatResult(frequest, api.start2());
					} else if (frequest.equalsIgnoreCase("API_RegisterNoParam")) {
						result = formatResult(frequest, api.register());
					} else if (frequest.equalsIgnoreCase("API_Register")) {
						result = formatResult(frequest, api.register(getParam("server", ""), getParam("username", ""), getParam("password", ""), getParam("authname", ""), getParam("displayname", ""))); 
					}else if (frequest.equalsIgnoreCase("API_Unregister")) {
						result = formatResult(frequest, api.unregister());
					}else if (frequest.equalsIgnoreCase("API_CheckVoicemail")) {
						result = formatResult(frequest, api.checkVoicemail(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_SetLine")) {
						result = formatResult(frequest, api.setLine(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_GetLine")) {
						result = formatResult(frequest, api.getLine());
					} else if (frequest.equalsIgnoreCase("API_GetLineStatus")) {
						result = formatResult(frequest, api.getLineStatus(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_GetLineStatusText")) {
						result = formatResult(frequest, api.getLineStatusText(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_CallEx")) {
						result = formatResult(frequest, api.makeCall(getIntParam("line", -1), getParam("peer", ""), getIntParam("calltype", 0)));
					} else if (frequest.equalsIgnoreCase("API_Call")) {
						result = formatResult(frequest, api.call(getIntParam("line", -1), getParam("peer", "")));
					} else if (frequest.equalsIgnoreCase("API_Hangup")) {
						result = formatResult(frequest, api.hangup(getIntParam("line", -1), getParam("reasontext", "")));
					} else if (frequest.equalsIgnoreCase("API_Accept")) {
						result = formatResult(frequest, api.accept(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_Reject")) {
						result = formatResult(frequest, api.rejectCall(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_Forward")) {
						result = formatResult(frequest, api.forward(getIntParam("line", -1), getParam("peer", "")));
					} else if (frequest.equalsIgnoreCase("API_TransferDialog")) {
						result = formatResult(frequest, api.transferDialog());
					} else if (frequest.equalsIgnoreCase("API_Transfer")) {
						result = formatResult(frequest, api.callTransfer(getIntParam("line", -1), getParam("peer", "")));
					} else if (frequest.equalsIgnoreCase("API_AddVideo")) {
						result = formatResult(frequest, api.addVideo(getIntParam("line", -1), getIntParam("calltype", 1)));
					} else if (frequest.equalsIgnoreCase("API_StopVideo")) {
						result = formatResult(frequest, api.stopVideo(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_Mute")) {
						result = formatResult(frequest, api.setMute(getIntParam("line", -1), getBoolParam("mute", true)));
					} else if (frequest.equalsIgnoreCase("API_MuteEx")) {
						result = formatResult(frequest, api.setMuteEx(getIntParam("line", -1), getBoolParam("mute", true), getIntParam("direction", 4)));
					} else if (frequest.equalsIgnoreCase("API_IsMuted")) {
						result = formatResult(frequest, api.isMuted(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_IsOnHold")) {
						result = formatResult(frequest, api.isOnHold(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_HoldChange")) {
						result = formatResult(frequest, api.changeHold(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_Hold")) {
						result = formatResult(frequest, api.hold(getIntParam("line", -1), getBoolParam("hold", true)));
					} else if (frequest.equalsIgnoreCase("API_Conf")) {
						result = formatResult(frequest, api.startConference(getParam("peer", "")));
					} else if (frequest.equalsIgnoreCase("API_Chat")) {
						result = formatResult(frequest, api.chat(getParam("peer", "")));
					} else if (frequest.equalsIgnoreCase("API_Dtmf")) {
						result = formatResult(frequest, api.sendDtmf(getIntParam("line", -1), getParam("dtmf", "")));
					} else if (frequest.equalsIgnoreCase("API_SendChat")) {
						result = formatResult(frequest, api.sendChat(getIntParam("line", -1), getParam("peer", ""), getParam("message", "")));
					} else if (frequest.equalsIgnoreCase("API_VoiceRecord")) {
						result = formatResult(frequest, api.startVoiceRecord(getIntParam("startstop", 3), getIntParam("now", 0), getParam("filename", "")));
					} else if (frequest.equalsIgnoreCase("API_AudioDevice")) {
						result = formatResult(frequest, api.setAudioDevice());
					} else if (frequest.equalsIgnoreCase("API_GetAudioDeviceList")) {
						// The line value is read and thrown away; the call only advances
						// getparamcalls.
						getIntParam("line", -1);
						result = formatResult(frequest, AccountSettings.getAudioDeviceList());
					} else if (frequest.equalsIgnoreCase("API_GetAudioDevice")) {
						result = formatResult(frequest, api.getAudioDevice(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_SetAudioDevice")) {
						result = formatResult(frequest, api.setAudioDevice(getIntParam("dev", -1), getParam("devicename", ""), getIntParam("immediate", 0)));
					} else if (frequest.equalsIgnoreCase("API_SetVolume")) {
						result = formatResult(frequest, api.setVolume(getIntParam("dev", 1), getIntParam("volume", 50)));
					} else if (frequest.equalsIgnoreCase("API_GetVolume")) {
						result = formatResult(frequest, api.getVolume(getIntParam("dev", -1)));
					} else if (frequest.equalsIgnoreCase("API_GetVersion")) {
						result = formatResult(frequest, api.getVersion());
					} else if (frequest.equalsIgnoreCase("API_NumExists")) {
						result = formatResult(frequest, api.numExists());
					} else if (frequest.equalsIgnoreCase("API_SetPresenceStatus")) {
						result = formatResult(frequest, api.setPresenceStatus(getParam("status", "")));
					} else if (frequest.equalsIgnoreCase("API_GetPresenceStatus")) {
						result = formatResult(frequest, api.getPresenceStatus());
					} else if (frequest.equalsIgnoreCase("API_NewUser")) {
						result = formatResult(frequest, api.isNotActivated());
					} else if (frequest.equalsIgnoreCase("API_CheckPresence")) {
						result = formatResult(frequest, api.presenceSubscribe(getParam("userlist", "")));
					} else if (frequest.equalsIgnoreCase("API_SetContactName")) {
						result = formatResult(frequest, api.setContactName(getParam("name", ""), getParam("param", "")));
					} else if (frequest.equalsIgnoreCase("API_SetContactSIP")) {
						result = formatResult(frequest, api.setContactSip(getParam("name", ""), getParam("param", "")));
					} else if (frequest.equalsIgnoreCase("API_SetContactPhone")) {
						result = formatResult(frequest, api.setContactPhone(getParam("name", ""), getParam("param", "")));
					} else if (frequest.equalsIgnoreCase("API_SetContactSpeedDial")) {
						result = formatResult(frequest, api.setContactSpeedDial(getParam("name", ""), getParam("param", "")));
					} else if (frequest.equalsIgnoreCase("API_GetContactName")) {
						result = formatResult(frequest, api.getContactName(getParam("name", "")));
					} else if (frequest.equalsIgnoreCase("API_GetContactSIP")) {
						result = formatResult(frequest, api.getContactSip(getParam("name", "")));
					} else if (frequest.equalsIgnoreCase("API_GetContactPhone")) {
						result = formatResult(frequest, api.getContactPhone(getParam("name", "")));
					} else if (frequest.equalsIgnoreCase("API_GetContactSpeedDial")) {
						result = formatResult(frequest, api.getContactSpeedDial(getParam("name", "")));
					} else if (frequest.equalsIgnoreCase("API_GetContactPresenceStr")) {
						result = formatResult(frequest, api.getContactPresenceStr(getParam("name", "")));
					} else if (frequest.equalsIgnoreCase("API_GetContactPresence")) {
						result = formatResult(frequest, api.getContactPresence(getParam("name", "")));
					} else if (frequest.equalsIgnoreCase("API_SetContacts")) {
						result = formatResult(frequest, api.saveContacts(getParam("contacts", "")));
					} else if (frequest.equalsIgnoreCase("API_GetContacts")) {
						result = formatResult(frequest, api.getContacts());
					} else if (frequest.equalsIgnoreCase("API_DelContact")) {
						result = formatResult(frequest, api.deleteContact(getParam("name", "")));
					} else if (frequest.equalsIgnoreCase("API_AddContact")) {
						result = formatResult(frequest, api.addContact(getParam("params", "")));
					} else if (frequest.equalsIgnoreCase("API_SetContact")) {
						result = formatResult(frequest, api.setContact(getParam("name", ""), getParam("params", "")));
					} else if (frequest.equalsIgnoreCase("API_GetContact")) {
						result = formatResult(frequest, api.getContact(getParam("name", "")));
					} else if (frequest.equalsIgnoreCase("API_GetContact")) {
						result = formatResult(frequest, api.getContact(getParam("name", "")));
					} else if (frequest.equalsIgnoreCase("API_CheckPresence")) {
						result = formatResult(frequest, api.presenceSubscribe(getParam("userlist", "")));
					} else if (frequest.equalsIgnoreCase("API_ServerInit")) {
						result = formatResult(frequest, api.serverInit(getParam("address", "")));
					} else if (frequest.equalsIgnoreCase("API_CapabilityRequest")) {
						result = formatResult(frequest, api.requestCapabilities(getParam("server", ""), getParam("username", "")));
					} else if (frequest.equalsIgnoreCase("API_SetSIPHeader")) {
						result = formatResult(frequest, api.setSipHeader(getIntParam("line", -1), getParam("hdr", "")));
					} else if (frequest.equalsIgnoreCase("API_GetSIPHeader")) {
						result = formatResult(frequest, api.getSipHeader(getIntParam("line", -1), getParam("hdr", "")));
					} else if (frequest.equalsIgnoreCase("API_SendSIP")) {
						result = formatResult(frequest, api.sendSip(getParam("msg", "")));
					} else if (frequest.equalsIgnoreCase("API_GetRegFailReason")) {
						result = formatResult(frequest, api.getStatus(getBoolParam("extended", false)));
					} else if (frequest.equalsIgnoreCase("API_HTTPGet")) {
						result = formatResult(frequest, api.httpGet(getParam("url", "")));
					} else if (frequest.equalsIgnoreCase("API_HTTPPost")) {
						String url = getParam("url", "");
						// The data value is read and not used; it only advances the positional
						// counter.
						getParam("data", "");
						result = formatResult(frequest, api.httpPost(url));
					} else if (frequest.equalsIgnoreCase("API_HTTPReqAsync")) {
						result = formatResult(frequest, api.sendHttpRequestAsync(getParam("url", ""), getParam("data", "")));
					} else if (frequest.equalsIgnoreCase("API_HTTPReq")) {
						result = formatResult(frequest, api.httpRequest(getParam("url", ""), getParam("data", "")));
					} else if (frequest.equalsIgnoreCase("API_GetLastRecSIPMessage")) {
						result = formatResult(frequest, api.getLastSipMessage(getParam("line", "")));
					} else if (frequest.equalsIgnoreCase("API_GetCallerID")) {
						result = formatResult(frequest, api.getCallerId(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_GetIncomingDisplay")) {
						result = formatResult(frequest, api.getIncomingDisplay(getIntParam("line", -1)));
					} else if (frequest.equalsIgnoreCase("API_Exit")) {
						// exit and cleanCredentials give no result that is used, so the reply is
						// always true.
						api.exit();
						result = formatResult(frequest, true);
					} else if (frequest.equalsIgnoreCase("API_ClearCredentials")) {
						api.cleanCredentials();
						result = formatResult(frequest, true);
					} else if (frequest.equalsIgnoreCase("API_IsOnline")) {
						result = formatResult(frequest, api.getNetworkState());
					} else if (frequest.equalsIgnoreCase("API_IsEncrypted")) {
						result = formatResult(frequest, api.isEncrypted());
					} else if (frequest.equalsIgnoreCase("API_IsRegistered")) {
						result = formatResult(frequest, api.getRegistrationStatus());
					} else if (frequest.equalsIgnoreCase("API_NeedRatingRequest")) {
						result = formatResult(frequest, api.needRatingRequest());
					} else if (frequest.equalsIgnoreCase("API_IsInCall")) {
						result = formatResult(frequest, api.isInCall());
					} else if (frequest.equalsIgnoreCase("API_IsSpeaking")) {
						result = formatResult(frequest, api.isSpeaking());
					} else if (frequest.equalsIgnoreCase("API_VAD")) {
						result = formatResult(frequest, api.vad());
					} else if (frequest.equalsIgnoreCase("API_GetCurrentConnectedCallCount")) {
						result = formatResult(frequest, api.getCurrentCallCount());
					} else if (frequest.equalsIgnoreCase("API_GetLastCallDetails")) {
						result = formatResult(frequest, api.getLastCallDetails());
					} else if (frequest.equalsIgnoreCase("API_ShowLog")) {
						result = formatResult(frequest, api.showLog());
					} else if (frequest.equalsIgnoreCase("API_SaveFileRemote")) {
						result = formatResult(frequest, api.saveFileRemote(getParam("filename", ""), getParam("content", "")));
					} else if (frequest.equalsIgnoreCase("API_LoadFileRemote")) {
						result = formatResult(frequest, api.loadFileRemote(getParam("filename", "")));
					}  else if (frequest.equalsIgnoreCase("API_LoadFileRemoteSync")) {
						result = formatResult(frequest, api.loadFileRemoteSync(getParam("filename", "")));
					} else if (frequest.equalsIgnoreCase("API_SaveFile")) {
						result = formatResult(frequest, api.saveFile(getParam("filename", ""), getParam("content", "")));
					} else if (frequest.equalsIgnoreCase("API_LoadFile")) {
						result = formatResult(frequest, api.loadFile(getParam("filename", "")));
					} else if (frequest.equalsIgnoreCase("API_PushContactlist")) {
						result = formatResult(frequest, api.pushContactList(getParam("userlist", "")));
					} else if (frequest.equalsIgnoreCase("API_AddLog")) {
						result = formatResult(frequest, api.addLog(getIntParam("level", 1), getParam("text", "")));
					} else if (frequest.equalsIgnoreCase("API_GetLastRecInvite")) {
						result = formatResult(frequest, api.getLastRecInvite());
					} else if (frequest.equalsIgnoreCase("API_SetBlacklist")) {
						result = formatResult(frequest, api.setBlacklist(getParam("str", "")));
					} else if (frequest.equalsIgnoreCase("API_GetBlacklist")) {
						result = formatResult(frequest, api.getBlacklist());
					} else if (frequest.equalsIgnoreCase("API_AddToBlacklist")) {
						result = formatResult(frequest, api.addToBlacklist(getParam("str", "")));
					} else 
					{
						if (engine.traceLevel >= 5)
							logWp(5, "WARNING,wpapi invalid command " + frequest);
						// An unknown name yields text starting with ERROR, which processBuffer
						// reports as code 499.
						result = "ERROR: no such function "+frequest;
					}

				}
			}
		} catch (Throwable t) {
			// Any exception from the handler becomes one generic ERROR answer, and the details go
			// only to the log.
			result = "ERROR: exception occured" ;
			engine.log(4,"(wpapi) ProcessCommand", t);
		}

		return result;
	}

	/**
	 * Closing the UDP or server socket makes a blocked receive or accept throw. The inner catch in
	 * run then sleeps, and the loop sees bNeedStop and exits.
	 */
	public final void requestStop() {
		this.bNeedStop = true;
		this.transport = 0;
		closeAll();
	}

	/**
	 * Converts the text with SipSettings.stringToBytes and sends every resulting byte; it returns
	 * false if the conversion throws.
	 */
	public final boolean sendString(String buffer) {
		try {
			byte[] data = SipSettings.stringToBytes(buffer);
			return sendRaw(data, data.length);
		} catch (Throwable t) {
			logWp(3, "ERROR on wpapi send a " + t.toString());
			return false;
		}
	}

	/**
	 * Refuses to send when no transport is open, a stop was requested, or the buffer is empty. In
	 * UDP mode it resolves remoteAddr on every call and sends the whole array. If that fails, it
	 * falls through to outputStream, which is null in UDP mode, so the result is false. Stream
	 * writes are not flushed here.
	 */
	private boolean sendRaw(byte[] data, int len) {
		try {
			if (transport <= 0 || bNeedStop || len <= 0 || data == null)
				return false;

			if (transport == 3 && acceptingUdpClient != null && remotePort > 2) {
				try {
					acceptingUdpClient.send(new DatagramPacket(data, data.length,
							InetAddress.getByName(remoteAddr), remotePort));
					return true;
				} catch (Throwable t) {
					logWp(
									3,
									"ERROR on wpapi send c "
											+ t.toString());
				}
			}

			if (outputStream == null)
				return false;

			outputStream.write(data, 0, len);

		} catch (Throwable t) {
			logWp(3, "ERROR on wpapi send b " + t.toString());
			return false;
		}
		return true;
	}

	/**
	 * Thread body: it registers the thread, opens a transport if none is open yet, then reads and
	 * answers requests until bNeedStop is set, and closes everything on the way out.
	 */
	@Override
	public final void run() {
		try {
			if (bNeedStop)
				return;

			lastActivity = SipSettings.now();
			engine.registerThread("wpapi");
			CrashHandler.install();
					
			if (transport <= 0)
				startListeners();

			if (transport <= 0)
				return;

			byte[] rcvdata = null;

			// The array holds 41024 bytes, but reads are capped at 40000 for UDP and 39980 for
			// streams, which leaves spare room.
			rcvdata = new byte[41024];
	
			readPos = 0;
			receivedData = "";
			lastActivity = 0;

			// -------------------------------------------------------
			// main loop
			// -------------------------------------------------------

			while (bNeedStop == false) {

				try {
					if (transport == 3) {
						DatagramPacket rcvpacket = new DatagramPacket(rcvdata,
								40000);
						acceptingUdpClient.receive(rcvpacket);
						if (rcvpacket.getLength() > 40002) {
							SipSettings.sleep(1);
							continue;
						} else if (rcvpacket.getLength() <= 0) {
							SipSettings.sleep(1);
							continue;
						}

						String rcvdFromHost = "";
						int rcvdFromPort = 0;
						rcvdFromHost = engine.addressToString(rcvpacket
								.getAddress());
						rcvdFromPort = rcvpacket.getPort();

						if (rcvdFromPort > 2 && rcvdFromHost.length() > 0
								&& rcvdFromPort != remotePort && rcvdFromHost
										.equals(remoteAddr)
								&& engine.isValidAddress(rcvdFromHost)) {
							remotePort = rcvdFromPort;
							SipSettings.apiRemotePort = remotePort;

							logWp(
									5,
									"EVENT,wpapi remote address set to "
											+ remoteAddr + ":"
											+ SipSettings.intToString(remotePort));
						}

						byte[] data = rcvpacket.getData();
						processReceived(true, SipSettings.bytesToString(data, 0, rcvpacket.getLength()));
						continue;						
					}

					// Serves one client at a time, and accept blocks until one connects. A dropped
					// client is cleared, and after a one-second pause the next pass accepts a new
					// one.
					if (transport == 2) {
						if (acceptingClient != null
								&& (acceptingClient.isConnected() == false
										|| outputStream == null || inputStream == null)) {
							logWp(5, "EVENT,wpapi disconnect detected");
							closeStreams();
							SipSettings.sleep(1000);
							continue;
						}

						if (acceptingClient == null) {
							acceptingClient = acceptingServer.accept();

							if (acceptingClient == null) {
								SipSettings.sleep(1000);
								continue;
							}
						}

						// Reached on every pass while a client is attached, so the streams are
						// fetched again and the connect message is logged before each read.
						readPos = 0;

						inputStream = acceptingClient.getInputStream();
						outputStream = acceptingClient.getOutputStream();

						if (acceptingClient == null || outputStream == null
								|| inputStream == null) {
							closeStreams();
							SipSettings.sleep(1000);
							continue;
						}

						logWp(5,
										"EVENT,wpapi client connected from "
												+ acceptingClient
														.getRemoteSocketAddress()
														.toString());

					} else {
						// In outgoing mode a missing or broken connection is rebuilt from
						// apiAddress after a one-second pause, and a further three seconds pass
						// when the new socket is not usable.
						if (connectingClient == null
								|| connectingClient.isConnected() == false
								|| outputStream == null || inputStream == null) {
							SipSettings.sleep(1000);
							readPos = 0;

							logWp(
									5,
									"EVENT,wpapi client reconnecting to "
											+ engine.apiAddress);

							closeStreams();

							String host = SipSettings.normalizeAddress(engine.apiAddress);
							host = engine.extractHost(host, 8445);
							int port = SipSettings.extractPort(engine.apiAddress, SipSettings.apiRemotePort);
							connectingClient = new Socket();
							connectingClient.connect(new InetSocketAddress(
									host, port));
							inputStream = connectingClient.getInputStream();
							outputStream = connectingClient.getOutputStream();

							if (connectingClient == null
									|| connectingClient.isConnected() == false
									|| outputStream == null
									|| inputStream == null) {
								SipSettings.sleep(3000);
								closeStreams();
								continue;
							}
						}
					}

					// Resets the offset when fewer than 20 bytes of the 39980-byte read window
					// would remain.
					if (39980 - readPos < 20)
						readPos = 0;

					int readlen = inputStream.read(rcvdata, readPos,
							39980 - readPos);

					// -1 means the peer closed the stream; closing it here lets listen mode accept
					// a new client and outgoing mode reconnect.
					if (readlen == -1) {
						logWp(5, "EVENT,wpapi disconnect detected");
						closeStreams();
						SipSettings.sleep(1000);
						continue;
					}

					// Clamps the length so that offset plus length never runs past the 39980-byte
					// window; anything still out of range is logged and dropped.
					if (readlen > 40000 && readlen < 40400)
						readlen = 39980;

					if (readPos + readlen > 40000)
						readlen = 39980 - readPos;

					if (readlen > 0 && readlen <= 40000
							&& readPos + readlen <= 40000) {
						processReceived(false, SipSettings.bytesToString(rcvdata, 0, readlen));
					} else {
						logWp(5, "EVENT,readlen problem "
								+ SipSettings.intToString(readlen) + " "
								+ SipSettings.intToString(readPos));
						readPos = 0;
					}

				} catch (Throwable t) {
					engine.log(4, "(wpapi) runInner", t);					
					readPos = 0;
					receivedData = "";
					closeStreams();
					SipSettings.sleep(1000);
				}

			}

		} catch (Throwable t) {
			engine.log(4, "(wpapi) runExtern", t);
		}

		// Runs when the loop ends and also when startup failed, so sockets are released in both
		// cases.
		closeAll();
	}
}
