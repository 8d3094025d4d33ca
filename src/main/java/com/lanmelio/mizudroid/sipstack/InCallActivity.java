/*
 * Shows the in-call screen over the lock screen, turns the display on and keeps it on, and uses
 * the proximity sensor to hide its content while something is near. The sensor listener is
 * registered in onCreate and removed in onDestroy. onSensorChanged switches both the content
 * visibility and the fullscreen flag.
 */
package com.lanmelio.mizudroid.sipstack;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dravetor.GUI.AppHelper;

public class InCallActivity extends Activity implements SensorEventListener
{
  private SensorManager sensorManager;
  private Sensor proximitySensor;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    try
    {
      super.onCreate(savedInstanceState);

      sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

      sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
      
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    catch(Exception ex)
    {
      AppHelper.getInstance().log(2,"InCallActivity onCreate", ex);
    }
  }

  @Override
  protected void onDestroy()
  {
    try
    {
      super.onDestroy();
      sensorManager.unregisterListener(this);
    }
    catch(Exception ex)
    {
      AppHelper.getInstance().log(2,"InCallActivity onDestroy", ex);
    }
  }
  
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy)
  {
  }

  @Override
  public void onSensorChanged(SensorEvent event)
  {
    try
    {
      Window mywindow = getWindow();
      // Changes the window's current layout attributes and writes them back with setAttributes at
      // the end; child is the first view inside the content frame.
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      ViewGroup rootview = (ViewGroup)mywindow.getDecorView().findViewById(android.R.id.content);
      View child = rootview.getChildAt(0);
      // For a proximity sensor values[0] is a distance in centimetres, so a reading above 4 means
      // nothing is near: e.g. 5 shows the content and clears fullscreen, while 0 hides it and sets
      // fullscreen.
      if (event.values[0] > 4)
      {
        AppHelper.getInstance().log(5,"EVENT,proximity on");
        lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        child.setVisibility(View.VISIBLE);
      }
      else
      {
        AppHelper.getInstance().log(5,"EVENT,proximity off");
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        child.setVisibility(View.INVISIBLE);
      }
      mywindow.setAttributes(lp); 
    }
    catch(Exception ex)
    {
      AppHelper.getInstance().log(2,"InCallActivity onSensorChanged", ex);
    }
  }

}
