/*
 * Runs a public method, named by a string, on a target object in a new thread, found by
 * reflection. initWithThreadSelector must be called before start, because run only invokes the
 * method it resolved. A failed lookup leaves that method null, and the thread then ends without
 * calling anything.
 */
package com.hg.android.CoreTypes;

import android.util.Log;

import java.lang.reflect.Method;

public class NSThread extends Thread
{
    private Object mTarget;
    private Method mMethod;
    
    private Object mUserData;
    
    @SuppressWarnings("javadoc")
    public static void detachNewThreadSelector( String selector, Object target, Object argObject )
    {
        NSThread t = new NSThread();
        t.initWithThreadSelector( selector, target, argObject );
        t.start();
    }
    
    public void initWithThreadSelector( String selector, Object target, Object argObject )
    {
        mTarget = target;
        mUserData = argObject;
        try
        {
            if( mUserData != null )
            {
                // The parameter type is the argument's exact runtime class, so a method declared
                // with a supertype parameter, such as Object, is not found.
                mMethod = mTarget.getClass().getMethod( selector, mUserData.getClass() );
            }
            else
            {
                mMethod = mTarget.getClass().getMethod( selector );
            }
        } 
        catch (Exception e)
        {
            Log.e( "NSThread", "NSThread initWithThreadSelector(): ", e );
        }
    }
    
    @Override
    public void run()
    {
        if( mMethod == null )
            return;
        
        try
        {
            // The null check matches the lookup: a null argument means the method without
            // parameters was resolved.
            if( mUserData == null )
                mMethod.invoke( mTarget );
            else
                mMethod.invoke( mTarget, mUserData );
        }
        catch ( Exception e )
        {
            Log.e( "NSThread", "NSThread.run(): ", e );
        }
    }
}
