/*
 * A SurfaceView that, once given an aspect ratio, measures itself to the largest size with that
 * ratio that fits the space the parent offers. Until setAspectRatio runs, aspectRatio is 0, equal
 * to defaultAspectRatio, and measuring falls back to the standard SurfaceView behavior. Sizes are
 * rounded up to step multiples capped at the offered size; with both steps at 1 this changes
 * nothing.
 */
package com.dravetor.GUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

class VideoPreview extends SurfaceView
{
    private int widthStep=1;
    private int heightStep=1;

    private float aspectRatio;

    public static float defaultAspectRatio=0;

    /**
     * Used only to log the first computed size once per view.
     */
    boolean firstMeasure=true;
    /**
     * Last size set by onMeasure; -1 until a ratio-based measure happens.
     */
    int measuredHeight=-1;
    int measuredWidth=-1;

    
    public VideoPreview(Context context)
    {
        super(context);
    }

    
    public VideoPreview(Context context, AttributeSet attrs)
    {
        // this constructor is called by the layout inflater
        super(context, attrs);
    }
    
    @SuppressWarnings("unused")
    public VideoPreview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }	
    
    // rounds size up to a multiple of step, but not above limit
    private static int alignToStep(int size, int step, int limit)
    {
        // Example: size 101, step 16, limit 200 gives ((101+15)/16)*16 = 112; with limit 100 it
        // gives 100.
        return Math.min(limit,((size+step-1)/step)*step);
    }
    
    public final void setAspectRatio()
    {
        try
        {
        	float aspectRatio=1.2222222F;
        	
            // Layout and redraw are requested only when the ratio actually changes, so repeated
            // calls do no extra work.
            if(this.aspectRatio!=aspectRatio)
            {
                this.aspectRatio=aspectRatio;
                requestLayout();
                invalidate();
            }
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "videopreview setAspectRatio", ex);
        }
    }

    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        try
        {
        	if(aspectRatio==VideoPreview.defaultAspectRatio) 
        	{
        		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        	
        	int widthSpecSize=MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecSize=MeasureSpec.getSize(heightMeasureSpec);
            // An unspecified or zero size gives no box to fit into, so default measuring is used.
            if(widthSpecSize<=0 || heightSpecSize<=0) 
            {
            	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            float specAspectRatio=widthSpecSize/(float)heightSpecSize;

            int width;
            int height;
            // A box narrower than the ratio keeps the full width and shrinks the height, and a
            // wider box does the reverse. Example: a 1000x1000 offer gives 1.0 < 1.2222222, so
            // height is (int)(1000/1.2222222) = 818 and width stays 1000.
            if(specAspectRatio<aspectRatio)
            {
                height=(int)(widthSpecSize/aspectRatio);
                width=widthSpecSize;
            }
            else if(specAspectRatio>aspectRatio)
            {
                width=(int)(heightSpecSize*aspectRatio);
                height=heightSpecSize;
            }
            else
            {
                width=widthSpecSize;
                height=heightSpecSize;
            }

            width=alignToStep(width, widthStep, widthSpecSize);
            height=alignToStep(height, heightStep, heightSpecSize);
            
            measuredWidth=width;
            measuredHeight=height;
            if(firstMeasure)
            {
                firstMeasure=false;
            	AppHelper.getInstance().log("EVENT, VideoPreview setting size: " + width + "x" + height, 5);
            }
            
            setMeasuredDimension(width, height);
        }
        catch(Throwable ex) 
        { 
        	AppHelper.getInstance().logError(2, "videopreview onMeasure", ex);
        }
    }
}
