/*
 * Background thread that sends one HTTP GET to requestUri and reads the whole response body as
 * text. It stores the text in Settings.newUserRegResult and then posts a message carrying action
 * to the NewUserReg handler. Callers must set requestUri and action before start(), because run
 * reads them only then. Any failure is logged at level 2, and in that case no message is sent.
 */
package com.dravetor.GUI;

import android.os.Bundle;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class CreateUserHttpThread extends Thread   
{    
	final NewUserReg newUserReg;
	
	/**
	 * Both fields start empty and are public so the caller can fill them in before starting the
	 * thread.
	 */
	public String requestUri="";
	public String action="";
	
	public CreateUserHttpThread(final NewUserReg vNewUserReg) {
		newUserReg = vNewUserReg;
	}
     
	public final void run()  
    { 
		BufferedReader in=null;
		try  
		{  
           setName("CreateUserHttp");
        	   
     	   HttpClient client = new DefaultHttpClient();
     	  
     	   HttpGet request = new HttpGet();    
     	   
     	   AppHelper.getInstance().log(3,"EVENT, userRegRequesUri = "+requestUri);
    	   request.setURI(new URI(requestUri)); 
    	   HttpResponse response = client.execute(request);            
    	   in = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); 
           StringBuffer sb = new StringBuffer(""); 
           String line = "";  
           String NL = System.getProperty("line.separator"); 
           // Each line gets the platform line separator appended, so a body of two lines is stored
           // as those two lines, each followed by a separator.
           while ((line = in.readLine()) != null) {   
                sb.append(line + NL);                 
           }      
           in.close(); 
           
           // The result is written under the Settings class lock, so code that locks on
           // Settings.class reads either the old or the complete new string.
           synchronized (Settings.class) {Settings.newUserRegResult=sb.toString();}
             
           AppHelper.getInstance().log(4,"EVENT, NewUserReg request result: "+sb.toString());
           
           Message msg = new Message(); // Initialize message
			Bundle bundle = new Bundle();    //Initialize bundle
			
			// NewUserRegHandler ignores what; it acts only on the bundle's action string, and only
			// finishes the activity for "finishactivity".
			msg.what = 0;
			bundle.putString("action",action);  //Set the action
			msg.setData(bundle);  //Set bundle data to message
			
			newUserReg.handler.sendMessage(msg); //Send message to parent thread
		}
		catch(Throwable e)
		{  
			AppHelper.getInstance().logException(2,"newusereg CreateUser HTTP request",e); 
		} 
		
		// The reader is closed here too, so a stream opened before an exception is still released.
		// Closing a BufferedReader that is already closed has no effect.
		if (in != null) {try { in.close();} catch (Throwable e) {}}
    } 
}
