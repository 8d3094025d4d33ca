/*
 * Parses text replies to web API requests that arrive as Handler messages, with the reply under
 * "requestresponse" and the request name under "method". A reply that contains "error" is cut down
 * to a short message and logged, and nothing is parsed. Otherwise the method name picks a branch:
 * getBalance writes a formatted string to PhoneService.balance, getMorePage rebuilds
 * AppHelper.pages and getSpeeddial rebuilds AppHelper.speedDials. Each branch works by plain
 * substring searches, not a JSON parser. An exception from any step is caught and logged, so a
 * badly formed reply ends parsing at that point.
 */
package com.dravetor.GUI;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

final class ApiResponseHandler extends Handler {
	
	final AppHelper owner;
	
	ApiResponseHandler(AppHelper owner)
	{
		this.owner = owner;

	}

	@Override
	public final void handleMessage(Message msg){
		try
		{
        	Bundle b = msg.getData();
        	if (b==null)
        	{
        		AppHelper.getInstance().log(3,"ERROR, CommonGUI KCApiRequestsHandler Bundle is NULL"); 
        		return;
        	}
        	
        	String httpRequestResponse = b.getString("requestresponse");
        	String method = b.getString("method");
        	
        	if (httpRequestResponse==null) { AppHelper.getInstance().log(3,"ERROR, CommonGUI KCApiRequestsHandler httpRequestResponse is NULL"); return; }
        	
        	
        	// The match ignores case and can occur anywhere in the reply, including inside field
        	// values.
        	int errorindex = httpRequestResponse.toLowerCase().indexOf("error");
        	if (errorindex >= 0)
        	{
        		String errmsg = "";
        		
        		// Keeps the text after the first colon up to the next comma, without quotes; for
        		// {"error":"bad login","code":1} this gives bad login.
        		int x =	httpRequestResponse.indexOf(":");
        		if (x>=0) errmsg = httpRequestResponse.substring(x+1);
        		else  errmsg = httpRequestResponse;

        		x =	errmsg.indexOf(",");
        		if (x>=0) errmsg = errmsg.substring(0,x);
        		
				errmsg = errmsg.replace("\"", "");

        		
        		AppHelper.getInstance().log(3,"ERROR, CommonGUI KCApiRequestsHandler httpRequestResponse:  " + errmsg); 
        		return;
        	}
        	
        	
        	if (method.equals("getBalance"))
        	{
        		
    			String balanceamount = "";
    			// The balance is the text between the first colon and the first comma after
    			// "balance", and the currency runs to the next closing brace. For
    			// {"balance":"12.50","currency":"EUR"} the result is "12.50 EUR"; a missing key
    			// leaves that part empty.
    			int balanceamountindex  = httpRequestResponse.indexOf("balance");
    			if (balanceamountindex>=0) { String balanceamountsub  = httpRequestResponse.substring(balanceamountindex);
    										balanceamount    = balanceamountsub.substring(balanceamountsub.indexOf(":")+1,balanceamountsub.indexOf(",")).replace("\"", ""); 
    				}
    			String balancecurrency = "";
    			int balancecurrencyindex =  httpRequestResponse.indexOf("currency");
    			if (balancecurrencyindex>=0) { String balancecurrencysub  = httpRequestResponse.substring(balancecurrencyindex);
				 					           balancecurrency = balancecurrencysub.substring(balancecurrencysub.indexOf(":")+1,balancecurrencysub.indexOf("}")).replace("\"", "");
				}
        		
    			
    			PhoneService.balance = balanceamount + " " +balancecurrency;
        	}
        	
        	
        	if (method.equals("getMorePage"))
        	{
        		
        		// The list is emptied before parsing, so a failure leaves earlier pages lost.
        		AppHelper.pages.clear();
        		
        		// Quotes are stripped only when the reply contains "result"; if they are not
        		// stripped, the keys keep their quotes, "text:" is never found, and the loop ends
        		// on its first pass.
        		if (httpRequestResponse.indexOf("result") >= 0)
				{
        			httpRequestResponse = httpRequestResponse.replace("\"", "");
				}

        		int i=0;
	        	// Each pass consumes one record of four comma-separated fields in the order text,
	        	// url, type, notification; the counter only caps the number of passes.
	        	while (i++<999999 && httpRequestResponse.length()>0)
	        	{
	        		if (httpRequestResponse.indexOf("text:") >= 0)
					{
		        		// text runs from "text:" to the first comma in the remaining string, so it
		        		// must come before any other comma; if no comma is left, substring throws
		        		// and the outer catch logs it.
		        		String text       = httpRequestResponse.substring(httpRequestResponse.indexOf("text:"), httpRequestResponse.indexOf(",")).replace("text:", ""); 		        		
		        		String httpRequestResponse2 = httpRequestResponse.substring(httpRequestResponse.indexOf(",")+1);
		        		
		        		String dialpage = "";
		        		int m = httpRequestResponse2.indexOf("url:");
		        		// url and type are each cut at the first comma of the shortened string,
		        		// and the string then moves past that comma whether or not the key was
		        		// found.
		        		if (m>=0) dialpage   = httpRequestResponse2.substring(m, httpRequestResponse2.indexOf(",")); 
		        		dialpage = dialpage.replace("url:", "").replace("\\","");
		        		if (dialpage.length() > 0 && dialpage.indexOf("http://") < 0 && dialpage.indexOf("https://") < 0) dialpage = "http://"+dialpage;
		        		httpRequestResponse2 = httpRequestResponse2.substring(httpRequestResponse2.indexOf(",")+1); 
		        		
		        		String windowtype = "";
		        		int n= httpRequestResponse2.indexOf("type:");
		        		if (n>=0) windowtype = httpRequestResponse2.substring(n, httpRequestResponse2.indexOf(",")); 
		        		windowtype = windowtype.replace("type:", "");
		        		httpRequestResponse2 = httpRequestResponse2.substring(httpRequestResponse2.indexOf(",")+1); 

		        		String notification = "";
		        		int p = httpRequestResponse2.indexOf("notification:");
		        		// notification ends at the first closing brace, and parsing resumes after
		        		// the next comma, which separates this record from the next.
		        		if (p>=0) notification   = httpRequestResponse2.substring(p, httpRequestResponse2.indexOf("}")); 
		        		notification = notification.replace("notification:", "");
		        		if (httpRequestResponse2.indexOf(",") >= 0)	
		        		{
		        			httpRequestResponse = httpRequestResponse2.substring(httpRequestResponse2.indexOf(",")+1);
		        		}
		        		else
		        		{
		        			httpRequestResponse = "";
		        		}
		        		
		        		// A record is kept only when all four fields are non-empty; an incomplete
		        		// one is skipped and the loop goes on.
		        		if (text!=null && text.length()>0 && dialpage!=null && dialpage.length()>0 && windowtype!=null && windowtype.length()>0 && notification!=null && notification.length()>0) 
		        		{
		        			// Each entry is a four-element list: text, url, window type,
		        			// notification.
		        			List<String> page = new ArrayList<String>();
		        			page.add(0,text);
		        			page.add(1,dialpage);
		        			page.add(2,windowtype);
		        			page.add(3,notification);
		        			AppHelper.pages.add(page);
		        		}
		        		 
					}
	        		else
	        		{
	        			httpRequestResponse = "";
	        		}
	        	}
				
        	}
        	
        	
        	if (method.equals("getSpeeddial"))
        	{

        		// Cleared before parsing, so the list holds only the records from this reply.
        		AppHelper.speedDials.clear();
        		
        		if (httpRequestResponse.indexOf("result") >= 0)
				{
        			httpRequestResponse = httpRequestResponse.replace("\"", "");
				}

        		String allrecords = httpRequestResponse;
        		// Only the part between the first [ and the first ] is parsed, and only when [ is
        		// past position 0 and ] exists; otherwise the whole reply is used. Braces are then
        		// dropped, which leaves a flat comma-separated run of digit, phone, name triples.
        		int starti = httpRequestResponse.indexOf("[");
        		if (starti > 0) {
        			int endi = httpRequestResponse.indexOf("]");
        			if (endi > 0) {
    					allrecords = httpRequestResponse.substring(starti+1, httpRequestResponse.indexOf("]"));
        			}
        		} else {
           			allrecords = httpRequestResponse;
        		}
        		allrecords = allrecords.replace("{","");
        		allrecords = allrecords.replace("}","");
        		
        		int i=0;
	        	while (i++<999999 && allrecords.length()>0)
	        	{
					String digit = "";
					String phone = "";
					String name = "";

	        		if (allrecords.indexOf("digit:") >= 0)
					{
						// For digit:1,phone:123,name:Home,digit:2,... this yields digit 1, phone
						// 123 and name Home, and the next pass starts at digit:2. name is the last
						// field, so when no comma follows it, the rest of the string is taken and
						// parsing ends.
						digit =  allrecords.substring(allrecords.indexOf("digit:"), allrecords.indexOf(",")).replace("digit:", "");
						String allrecords2 = allrecords.substring(allrecords.indexOf(",")+1);

						int m = allrecords2.indexOf("phone:");
						if (m >= 0) 
							phone = allrecords2.substring(m, allrecords2.indexOf(","));
						phone = phone.replace("phone:", "");
						allrecords2 = allrecords2.substring(allrecords2.indexOf(",")+1);					

						int m2 = allrecords2.indexOf("name:");
				 		if (m2>=0) { 
					 		if (allrecords2.indexOf(",") >= 0)	
					 			name   = allrecords2.substring(m2, allrecords2.indexOf(",")); 
					 		else
					 			name   = allrecords2.substring(m2); 
				 		}
				 		name = name.replace("name:", "");

				 		if (allrecords2.indexOf(",") >= 0)	
				 			allrecords = allrecords2.substring(allrecords2.indexOf(",")+1);
	        		else
	        		{
	        			allrecords = "";
	        		}
		        		
		        		// None of the three can be null here, so every record with a digit: key is
		        		// added, even with an empty phone or name.
		        		if (digit!=null && phone!=null && name!=null) 
		        		{
		        			List<String> page = new ArrayList<String>();
		        			page.add(0,digit);
		        			page.add(1,phone);
		        			page.add(2,name);
		        			AppHelper.speedDials.add(page);
		        		}
		        		 
					}
	        		else
	        		{
	        			allrecords = "";
	        		}
	        	}
				
	        	
        	}
        	
        	
        	if (method.equals("setSpeedDial"))
        	{
        	}
        	
		}
		catch(Throwable th2) { AppHelper.getInstance().log(3,"CommonGUI KCApiRequestsHandler",th2); }
	}

};
