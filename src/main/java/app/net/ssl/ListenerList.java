/*
 * Wraps a CopyOnWriteArrayList of listeners. Each add copies the backing array, so an iterator
 * walks a fixed snapshot and is not disturbed by concurrent addListener calls.
 */
package app.net.ssl;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerList implements Serializable, Iterable
{
    private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();

    public final int size()
    {
        return listeners.size();
    }

    public final void addListener(EventListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public final Iterator iterator()
    {
        return listeners.iterator();
    }
}
