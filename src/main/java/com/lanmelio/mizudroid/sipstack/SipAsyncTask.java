/*
 * Runs one SIP client job on its own thread: a constructor stores the request text, names the
 * thread, records the settings and action code, and starts it at once. The run method picks the
 * job by action code (2, 3, 4, 5 or 6) and calls the matching settings method; other codes do
 * nothing. HTTP and server-contact answers are posted through postStatus, and the contact answer
 * is also checked against the known descriptors.
 */
package com.lanmelio.mizudroid.sipstack;

public final class SipAsyncTask extends Thread {
	
	SipSettings client = null;
	
	boolean executed = false;
	boolean running = false;
	int action = 1;
	String request = "";
	String options = "";
	
	public SipAsyncTask(SipSettings client, int action, String request) {
		this.request = request;
		
		startTask(client,action);
	}
	
	public SipAsyncTask(SipSettings client, int action, String request, String options) {
		this.request = request;
		this.options = options;
		
		startTask(client,action);
	}

	/**
	 * All fields must be set before start(), because run reads client, action, request and options
	 * on the new thread.
	 */
	private void startTask(SipSettings client, int action) {

		setName("MAsyncTask");

		this.client = client;
		
		this.action = action;
		
		start();
	}
	
	// Collects the known descriptors that are missing from the server's contact answer
	private void processContactList(String result) { 
	     
        try
		{    
			// The wrapping lets ",name:" match an entry in any position; e.g. "a:1,b" becomes
			// ",a:1,b:," and both a and b count as present.
			String contacts = "," + result + ":,";
		    String s ="," + client.contactDescriptors + ",";
		    // At most 5000 descriptors are taken; the loop also stops once fewer than two
		    // characters remain.
		    for(int i=0;i < 5000;i++)
		    {
		      String str = client.substringBefore(s, ",", false); 
		      s = client.substringAfter(s, ",", false); 
		      if( str.length() > 0 )
		      {    
		        //diszkriptor hozzaadasa hogyha nem volt meg benne
		        if( contacts.indexOf ("," + str + ":") < 0 && (client.missingDescriptors.indexOf (","+ str + ",") < 0) )
		        {    
		          // Opening the list with a comma lets the ",name," test above find the first
		          // entry too, so no descriptor is added twice.
		          if( client.missingDescriptors.length() <= 0 )
		              client.missingDescriptors = ",";
		          client.missingDescriptors = client.missingDescriptors + str + ",";  
		        }
		      }
		      
		      if( s.length() < 2 )
		        break;
		    }
		}
        catch(Throwable e) { 
			client.log(3,"HandleContactlistExistAnswera",e);
		}
	    
	    // A separate try lets the presence event go out even if collecting descriptors failed.
	    try
	    {    
             if( client.presenceActive )
             {
	             if( client.presenceUserList.length() > 1 && client.sipStack != null )
	             {
	                 client.sipStack.onEvent(27,-1,"","");
	             }
             }
        }
        catch(Throwable e) { 
			client.log(3,"HandleContactlistExistAnswerb",e);
		}
	
	}
	
	@Override
	public final void run() {
		try{
			running = true;

			client.onThreadStart("MAsyncTask");
			
			CrashHandler.install();

			client.log(5,"EVENT,async task start " + SipSettings.taskName(action) );

			if( ! executed ) {
	    		switch (action) {
		    		case 2 :
			    		client.sendSip(this.request);
		    			break;
		    		case 3 :
		    			client.loadOptionList(false);
		    			break;
		    		case 6 :
		    			client.doRegister(this.request);        
		    			break;
		    		case 4 :
		    			
		    			
		    		    String sansi = client.sendHttpRequest(request,options);
			    	 			
		    		    // An empty answer is replaced so the posted ANSWER status always carries a
		    		    // result.
		    		    if( sansi.length() <= 0 )
		    		    	sansi = "ERROR: no answers";

		    		    
		    		    
		    			client.postStatus("ANSWER" + ",RESULT:" + sansi + ", REQUEST:" + this.request + ",EOFANSWER");
		    			  
		    			String sansib = sansi;
		    			if( sansi.length() > 100 )
		    				sansib = sansib.substring(0, 100);
		    			client.log(5,"EVENT,http async api req answer is " + sansib );
		    				
		    			break;
		    		case 5 :
		    			String auth = this.request;
		    			String  result = client.fetchServerContacts(auth);
		    			
		    		    if( result.length() <= 0 )
		    		    	result = "noneexists";
	    	 			  
	    		    	  client.postStatus("SERVERCONTACTS" + ":" + result);
		    		    
		    			  
		    			String resultb = result;
		    			if( result.length() > 100 )
		    				resultb = resultb.substring(0, 100);
		    			client.log(5,"EVENT,api req answer is " + resultb );
		    				
		    			processContactList(result);
		    			  
		    			break;
	    		}
			}
			
			try
			{
				executed = true;
			}
			catch(Throwable e) { }
			
			running = false;
		}
		catch(Throwable e) { 
			try {client.log(2,"MAsyncTask",e);} catch(Throwable e2){}
		}
	}
}
