/*
 * Shows a full-screen splash, either as a bundled drawable named splashscreen scaled to the screen
 * or as a web page from the splash_screen_uri string. onCreate reads the optional displaytime
 * extra, strips title, action bar and status bar, then posts two delayed tasks on the main thread:
 * SplashTimerRunnable after displayTime milliseconds and settingsTimer after 110 ms.
 * startSplashScreen picks the image or the web view, decoding the bitmap at a reduced sample size
 * so a large drawable does not load at full resolution. The lifecycle methods keep
 * PhoneService.splashScreenShowing in step with visibility, but only while
 * PhoneService.serviceRunning is set.
 */
package com.dravetor.GUI;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmelio.mizudroid.sipstack.SipSettings;

public class SplashScreen extends Activity
{
    /**
     * Milliseconds before SplashTimerRunnable runs; 2000 unless a parseable displaytime extra
     * replaces it.
     */
    long displayTime=2000L;
    String splashUri="";
    /**
     * Decoded once and reused: startSplashScreen decodes only while this is null, so later calls
     * skip the decode.
     */
    public Bitmap splashBitmap=null;
    ImageView splashImage = null;
	
	private Handler timerHandler=null;
    /**
     * Posted on timerHandler 110 ms after onCreate.
     */
    private Runnable settingsTimer=new SplashDelayRunnable(this);

    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
      	try
    	{
      		super.onCreate(savedInstanceState);

            // Window features must be requested before setContentView, which is why this comes
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);//this will request to remove title

      		splashUri=getResources().getString(R.string.splash_screen_uri);
      		if(splashUri==null || splashUri.length()<0)
      		{
                AppHelper.getInstance().log("WARNING, splash_screen_uri not specified", 4);
                return;
      		}

      		Intent myIntent = getIntent();
      		if(myIntent!=null)
      		{
      			Bundle extras = myIntent.getExtras();
      			if(extras!=null)
      			{
      				try
      				{
      					// A missing or non-numeric extra throws and is ignored, keeping the
      					// default; the value is trimmed first, so " 3000 " gives 3000 ms.
      					displayTime = Long.parseLong(extras.getString("displaytime").trim());
      				}
      				catch (Exception e)
      				{
      				}
      			}
      		}

            int osversion=AppHelper.getVersion();
            // Above version 10 the action bar, if present, is blanked with an empty title and a
            // spacer icon.
            if(osversion>10)
            {
               ActionBar bar = getActionBar();
               if(bar!=null) 
               {
            	   bar.setTitle("");
            	   bar.setIcon(R.drawable.spacer);
               }
            }
            
            Window w = getWindow();
            // Below 16 the window flag gives fullscreen; otherwise the decor view's system UI flag
            // does, and each step is skipped if its window or view is null.
            if(osversion<16)
            {
                // Set this window to be fullscreen
                if(w!=null)   w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else
            {
                // Hide the status bar and the action bar
                View decorView =null;
                if(w!=null)   decorView = w.getDecorView();
                if(decorView!=null)  decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
               
                ActionBar actionBar = getActionBar(); 
                if(actionBar!=null)   actionBar.hide();
            }
            
            // Context setup and setContentView come before setupActivity and the timers; posted
            // tasks run later on the main thread, after onCreate returns.
            AppHelper.getInstance().initContext((Context) this);
        	setContentView(R.layout.splash_screen);
            AppHelper.setupActivity(this);
        	   
            // SplashTimerRunnable runs after displayTime, while the settings timer below starts after
            // 110 ms.
            new Handler().postDelayed(new SplashTimerRunnable(this), displayTime);

            // The showing flag is only touched while the service runs; every lifecycle method
            // below follows the same rule.
            if(PhoneService.serviceRunning) PhoneService.splashScreenShowing=true;
            
            try
            {
        		if(timerHandler==null) timerHandler=new Handler();
        		// Removing first keeps settingsTimer queued at most once, even if this code runs
        		// again on the same handler.
        		timerHandler.removeCallbacks(settingsTimer);
        		timerHandler.postDelayed(settingsTimer,110L);
            }
            catch(final Throwable ex) 
            { 
            	AppHelper.getInstance().logError(3, "splashscreen StartSettingTimer", ex);
            }
    	}
    	catch(Throwable ex) 
    	{ 
    		AppHelper.getInstance().logError(2, "splashscreen oncreate", ex);
    		
    		// Any failure during setup closes the splash rather than leaving a half-built screen.
    		finish();
    		return;
    	}

    }
    
    /**
     * Returns the largest power of two that keeps both halved dimensions above the requested size;
     * images no larger than the request, or a failure, give 1 (full size).
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int inSampleSize=1;
        try
        {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
 
            if(height>reqHeight || width>reqWidth)
            {
                final int halfHeight = height / 2;
                final int halfWidth = width / 2;
 
                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while((halfHeight/inSampleSize)>reqHeight && (halfWidth/inSampleSize)>reqWidth)
                {
                    inSampleSize *= 2;
                }
            }
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "splashscreen CalculateInSampleSize", ex);
        }

        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first only fills outWidth and outHeight, the second decodes
     * pixels at the computed sample size. Returns null if either pass fails.
     */
    private static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) 
    {
        Bitmap retval=null;
        try
        {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The return value is ignored: in bounds-only mode no bitmap is produced.
            BitmapFactory.decodeResource(res, resId, options);
     
            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
     
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            retval=BitmapFactory.decodeResource(res, resId, options);
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "splashscreen CecodeSampledBitmapFromResource", ex);
        }
        return retval;
    }
    
    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
    private int getDeviceScreenWidthPixels()
    {
        // Returns 0 on failure, which the range check in startSplashScreen rejects.
        int retval=0;
        try
        {
    		DisplayMetrics dm= new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(dm);
    		retval = (int)dm.widthPixels; 
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "splashscreen GetDeviceScreenWidthPixels", ex);
        }
        return retval;
    }

    @SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
    private int getDeviceScreenHeightPixels()
    {
        // Returns 0 on failure, which the range check in startSplashScreen rejects.
        int retval=0;
        try
        {
    		DisplayMetrics dm= new DisplayMetrics();
    		getWindowManager().getDefaultDisplay().getMetrics(dm);
    		retval = (int)dm.heightPixels; 
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "splashscreen GetDeviceScreenHeightPixels", ex);
        }
    	return retval;
    }
    
    public final void startSplashScreen()
    {
    	try
    	{
    		LinearLayout r=(LinearLayout)findViewById(R.id.main_layout_splashscreen);
    		// Only theme ids 35, 34, 40 and 50 recolor the background; any other id keeps the
    		// layout's own color.
    		if(SipSettings.themeId==35)
    		{
    			r.setBackgroundColor(Color.WHITE);
    		}
    		else if(SipSettings.themeId==34)
    		{
    			r.setBackgroundColor(Color.RED);
    		}
    		else if(SipSettings.themeId==40)
    		{
    			r.setBackgroundColor(0xFF97CA3D);
    		}
    		else if(SipSettings.themeId==50)
    		{
    			r.setBackgroundColor(Color.BLACK);
    		}
    		
    		WebView wv =  (WebView) findViewById(R.id.splash_webview);
            splashImage = (ImageView) findViewById(R.id.splash_image);
            // The drawable is looked up by name at run time; an id of 0 means no such drawable is
            // packaged, and the web view is used instead.
            int splashId=this.getResources().getIdentifier("splashscreen","drawable", getPackageName());
            boolean showImage=splashId!=0;

            int osversion=AppHelper.getVersion();
            if(showImage)
            {
                wv.setVisibility(View.GONE);
                splashImage.setVisibility(View.VISIBLE);

               	if(splashBitmap==null)
               	{
                    int width=getDeviceScreenWidthPixels();
                    int height=getDeviceScreenHeightPixels();
       
                    // Screen sizes outside 100 to 6000 pixels on either side are logged as an
                    // error and finish() is called.
                    if(width<100 || height<100 || width>6000 || height>6000)
                    {
                        AppHelper.getInstance().logMessage(2, "ERROR, splashcreen StartSplashScreen invalid device width (" + width + ") or height (" + height + ")");
                  		finish();
                    }
                    splashBitmap = decodeSampledBitmapFromResource(this.getResources(), splashId, width, height);
                }

                // Without a bitmap there is nothing to show, so the screen closes.
                if(splashBitmap == null)
                {
                    finish();
                    return;
                }

            	splashImage.setImageBitmap(splashBitmap);
            	// FIT_XY stretches the bitmap to fill the view exactly, without keeping its aspect
            	// ratio.
            	splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            else
            {
                // Web mode: JavaScript and zoom are on, and above version 6 the app cache is
                // enabled with the path /webcache/.
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setSupportZoom(true);
                wv.getSettings().setBuiltInZoomControls(true);
                if(osversion>6)
                {
                	wv.getSettings().setAppCacheEnabled(true);
                	wv.getSettings().setAppCachePath("/webcache/");
                }
                
                AppHelper.getInstance().log("EVENT, SplashScreen loading URL: " + splashUri, 5);
                if(splashUri!=null && splashUri.length()>0) 
                {
                    if(splashUri.indexOf("http://")<0 && splashUri.indexOf("https://")<0)  splashUri = "http://" + splashUri;
    
                    wv.loadUrl(splashUri);
                }
    
                // The activity is passed for both constructor parameters.
                SplashWebViewClient wvc=new SplashWebViewClient(this,this);
                wv.setWebViewClient(wvc);
            }
    	}
    	catch(Throwable ex) 
    	{ 
    		AppHelper.getInstance().logError(2, "splashscreen StartSplashScreen", ex);
    		
    		finish();
    		return;
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration newconfig)
    {
        try
	    {
	    	super.onConfigurationChanged(newconfig);	
	    }
	    catch(Throwable ex) 
	    { 
	    	AppHelper.getInstance().logError(2, "splashscreen onConfigurationChanged", ex);
	    }
    }

    @Override
    protected void onPause()
    {
        try
        {
        	super.onPause();
            
            // Paused or stopped counts as not showing; resumed or restarted counts as showing
            // again.
            if(PhoneService.serviceRunning)  PhoneService.splashScreenShowing=false;
        	
            AppHelper.getInstance().log("EVENT, splashscreen paused", 5);
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "splashscreen pause", ex);
        }
    }
    
    @Override
    protected void onRestart()
    {
        try
        {
        	super.onRestart();
            
            if(PhoneService.serviceRunning)  PhoneService.splashScreenShowing=true;

            AppHelper.getInstance().log("EVENT, splashscreen restarted", 5);
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "splashscreen restart", ex);
        }
    }

    @Override
    protected void onResume()
    {
        try
        {
        	super.onResume();
            
            if(PhoneService.serviceRunning)  PhoneService.splashScreenShowing=true;

            AppHelper.getInstance().log("EVENT, splashscreen resumed", 5);
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "splashscreen resume", ex);
        }
    }
    
    @Override
    protected void onStop()
    {
        try
        {
            super.onStop();
            if(PhoneService.serviceRunning)  PhoneService.splashScreenShowing=false;
            AppHelper.getInstance().log("EVENT, splashscreen stopped", 5);
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "splashscreen stop", ex);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        try
        {
        	super.onDestroy();
            AppHelper.getInstance().log("EVENT, splashscreen destroyed", 5);
        	// Detaching the drawable drops the view's hold on the bitmap; splashBitmap itself
        	// still references it.
        	if(splashImage!=null) splashImage.setImageDrawable(null);
        
            if(PhoneService.serviceRunning)  PhoneService.splashScreenShowing=false;

        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "splashscreen destroy", ex);
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e)
    {
        try
        {
    		switch(keycode)
    		{
    		    // Back is consumed without finishing, so the user cannot leave the splash with it.
    		    case KeyEvent.KEYCODE_BACK:
    		    	
    		    	AppHelper.getInstance().log("EVENT, splashscreen KEYCODE_BACK dismissed", 5);
    		    	return true;
    		}

    		return super.onKeyDown(keycode, e);
        }
        catch(Throwable ex) 
        { 
            AppHelper.getInstance().logError(2, "splashscreen onKeyDown", ex);
        }

    	// Reached only if handling a key throws.
    	return false;
    }

    @Override
    public void onUserInteraction() 
    {
        try
        {
    	    // Stamps each touch or key event on the splash into PhoneService.lastUserInteraction.
    	    PhoneService.lastUserInteraction=SipSettings.now();
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(3, "splashscreen onUserInteraction", ex);
        }
    }
}
