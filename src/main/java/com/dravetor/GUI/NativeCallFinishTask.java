/*
 * Runnable that calls AppHelper.afterNativeCall and then finishes the NativeCall activity; any
 * exception is logged at level 2 instead of being thrown.
 */
package com.dravetor.GUI;

final class NativeCallFinishTask implements Runnable {    
	final NativeCall nativeCall;
	
	NativeCallFinishTask(NativeCall call) {  
		nativeCall = call; 
	} 
    
    public final void run() {
		try {
			AppHelper.getInstance();
	        AppHelper.afterNativeCall();
			nativeCall.finish();
       }
       catch(Throwable e) {
			AppHelper.getInstance().logException(2,"nativecall 2 on timer run",e);
       }
    }  
}
