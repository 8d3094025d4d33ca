/*
 * Runnable that calls AppHelper.afterNativeCall and logs any exception at level 2, so no exception
 * reaches the thread that runs it.
 */
package com.dravetor.GUI;

final class NativeCallReceiverTimerTask implements Runnable {   
	final NativeCallReceiver receiver;
	
    NativeCallReceiverTimerTask(NativeCallReceiver receiver) {  
    	this.receiver = receiver; 
  	} 
    
    public final void run() {
		try {
			AppHelper.getInstance();
	        AppHelper.afterNativeCall();
       }
       catch(Throwable e) {
			AppHelper.getInstance().logException(2,"NativeCallReceiver 2 on timer run",e);
       }
    }  
     
  }
