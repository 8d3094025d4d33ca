/*
 * Feeds queued audio packets to an AudioEngine on its own thread. Producers call enqueue, which
 * appends to a synchronized list and wakes the thread. run then takes the head packet through
 * dequeue and hands it to engine.play through sendFrame. flush and skip set flags that run checks,
 * to clear the queue or to drop the packet just taken. stopPlayback sets stopped and wakes a
 * waiting thread so the loop ends, and every wait and notify happens under the list's own monitor.
 */
package com.lanmelio.mizudroid.sipstack;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class AudioPlayQueue extends Thread
{
  public List queue=null;
  boolean stopped = false;
  SipSettings core=null;

  boolean running=false;

  AudioEngine engine=null;
  int queueId=0;
  boolean flushRequested=false;

  boolean skipRequested=false;


  public AudioPlayQueue(AudioEngine e)
  {
    engine=e;
    core=e.core;
  	// Collections.synchronizedList locks on the list itself, so the synchronized (queue) blocks
  	// below share its mutex and may wait and notify on it.
  	queue=Collections.synchronizedList(new LinkedList());
  	queueId++;
  	core.log(5,"EVENT, create new audio queue "+SipSettings.intToString(queueId));
  }

  private boolean sendFrame(AudioPacket ap)
  {
  	boolean e=false;

  	try
  	{
      if (engine!=null && !stopped)
      {
        long start=SipSettings.now();

        e=engine.play(ap.data,ap.size,ap.marked,ap.valid,ap.text,ap.offset);

        // The warning fires when one play call takes more than 800 SipSettings.now units; the
        // message divides that gap by 1000 and reports it as seconds.
        if (core.logLevel>3 && ((SipSettings.now()-start)>800))
          core.log(4,"WARNING, AudioPlayQueue send took "+SipSettings.str((SipSettings.now()-start)/1000)+" sec for "+SipSettings.intToString(ap.size)+" bytes");
      }
  	}
  	catch(Throwable exc)
  	{
  		core.log(3, "AudioPlayQueuePlay",exc);
  		e=false;
  	}

  	return e;
  }


  private AudioPacket dequeue()
  {
  	AudioPacket ap=null;

  	try
  	{
      if (queue==null)
    	  return ap;
  	
  		synchronized (queue)
  		{
        // Blocks while the queue is empty and playback is not stopped; a wake-up from stopPlayback
        // or flush with nothing queued returns null.
        while (!(queue==null || !queue.isEmpty() || stopped))
          queue.wait();

        if (!(queue==null || queue.isEmpty()))
          ap = (AudioPacket) queue.remove(0);
  		}
  	}
  	catch (Throwable e)
  	{
  	  if (! core.stopping) core.log(3, "AudioPlayQueueGetData",e);
    }

  	return ap;
  }


  public final void stopPlayback()
  {
    try
    {
      // Set before notifyAll so the woken dequeue sees stopped and returns instead of waiting
      // again.
      stopped = true;
      if (queue != null)
      {
        synchronized (queue)
        {
          queue.notifyAll();
        }
      }
    }
    catch (Throwable e)
    {
    }
  }

  public final boolean enqueue(AudioPacket ap)
  {
    boolean e=false;

    if (queue==null)
      return e;

  	synchronized (queue)
  	{
      queue.add(ap);
   	  queue.notifyAll();
   	  e=true;
  	}

  	return e;
  }


  final public void flush()
  {
    try
    {
      flushRequested=true;
      synchronized (queue)
      {
        queue.notifyAll();
      }
    }
    catch (Throwable ex)
    {
    }
  }


  final public void skip()
  {
    try
    {
      skipRequested = true;
    }
    catch (Throwable e)
    {
    }
  }

  public final int queueSize()
  {
    try
    {
      return queue.size();
    }
    catch (Throwable e)
    {
    }
    return 1;
  }



  public final void run()
  {
    int clv=0;
    int playState=0;
    AudioPacket ap=null;


    try
    {

      core.log(5,"EVENT, start audio playback queue");
      CrashHandler.install();
      setName("AudioPlayQueue");
      core.markThread("playerqueue1");

      running=true;

      while (!stopped)
      {
      	try
      	{
          // clv records the last step reached and is written to the log if that step throws.
          clv=17;

          if (flushRequested)
          {
            flushRequested=false;

            clv=101;

            if (!queue.isEmpty())
            {
              clv=102;
              synchronized (queue)
      	      {
                queue.clear();
              }
            }

            if (stopped) break;
          }

          ap = dequeue();
          clv=18;

          // A skip drops only the packet just dequeued; a flush raised while dequeue was waiting
          // drops it too and loops back so the clear above runs.
          if (skipRequested || flushRequested)
          {
            skipRequested=false;
            continue; //flush or skip requested
          }

          if (ap==null)
            continue;

          if (stopped) break;

          // adjust the thread once while the session state is in the 12..14 range
          if (playState!=3 && engine!=null && engine.session!=null && engine.session.state>=12 && engine.session.state<15)
          {
            playState=3;
            clv=104;
            core.adjustThread("playerqueue2");
          }

          clv=19;
          sendFrame(ap);
        }
      	catch(Throwable e)
        {
      		core.log(3, "AudioPlayQueuethread "+ SipSettings.intToString(clv),e);
          // The short sleep after a failure keeps a step that fails again and again from spinning
          // the loop.
          if (!stopped)
            SipSettings.sleep(20);
        }
      }

      if (! core.stopping) core.log(5,"EVENT, stop audio playback queue "+SipSettings.intToString(queueId));

      stopPlayback();
  	}
  	catch(Throwable e)
  	{
  		SipSettings.fatal("FATALCATCH: gh45fff");
  	}

    running=false;
  }


}
