/*
 * Base class that keeps a retain counter and offers reflection-based allocation helpers. The
 * constructor starts the count at one, and retain and release move it up and down. Nothing here
 * acts when it reaches zero. alloc() and self() pick the class to use from the current thread's
 * stack trace.
 */
package com.hg.android.CoreTypes;

import android.util.Log;

public class NSObject
{

    private int retainCount;
    
    public NSObject()
    {
        retainCount++;
    }

    @SuppressWarnings({ "unchecked", "hiding" })
    public static <T> T alloc()
    {
        Object o;
        try
        {
            // The class named by stack frame 3 is instantiated through its no-argument
            // constructor, so the result depends on alloc being called directly from a method of
            // the wanted class.
            o = Class.forName(Thread.currentThread().getStackTrace()[3].getClassName()).newInstance();
        } 
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException("Cannot find class: " + Thread.currentThread().getStackTrace()[3].getClassName());
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            Log.e( "NSObject", "cannot allocate object ", e);
            // A failed instantiation is logged and gives null, while a class that cannot be found
            // throws.
            return null;
        } 
        return (T) o;
    }
    
    public static <T> T alloc( Class<T> clazz )
    {
        Object o;
        try
        {
            // The class needs an accessible no-argument constructor; otherwise null is returned.
            o = clazz.newInstance();
        } 
        catch (IllegalAccessException | InstantiationException e)
        {
            Log.e( "NSObject", "cannot allocate object ", e);
            return null;
        } 
        return clazz.cast( o );
    }
    
    public static Class<? extends Object> self()
    {
        try
        {
            return (Class<? extends Object>) Class.forName(Thread.currentThread().getStackTrace()[3].getClassName());
        } 
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException("Cannot find class: " + Thread.currentThread().getStackTrace()[3].getClassName());
        }
    }
    
    public void init()
    {
    }

    /**
     *  Decrease the retain count.
     */
    public final void release()
    {
        retainCount--;
    }
    
    public void dealloc()
    {
        
    }
    
    public final <T extends NSObject> T retain()
    {
        retainCount++;
        return (T)this;
    }
    
}
