/*
 * Keeps a registry of dialog backends keyed by id, each built by reflection from a class name, and
 * forwards calls from the native side to them. Calls that drive a backend (init, dispose, button
 * presses) are posted to the activity's UI thread and return at once. checkShowDialog and
 * requestDialog instead run on the caller's thread and return the backend's answer. Button presses
 * a backend reports go back to native code through fireOnDialogButtonPressed, tagged with the
 * managerId set by configure; until configure runs, that id is 0.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IDialogBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class DialogManager
{
	public enum CallbackMethods
	{
		CALLBACK_ON_DIALOG_BUTTON_PRESSED,
	}
	
	private static ArrayList<IDialogBackendListener> backendListeners = new ArrayList<IDialogBackendListener>();
	
	private static HashMap<String, DialogBackend> backends = new HashMap<String, DialogBackend>();
	
	private static int managerId = 0;
	
	/**
	 * Loads className and calls its public (String, HashMap) constructor. Any reflection failure,
	 * including an exception thrown by the constructor itself, is printed and yields null.
	 */
	private static DialogBackend createBackend(String uniqueId, String className, HashMap<String, String> options)
	{
		try
		{
			Class<?> dialogBackendClass = Class.forName(className);
			Constructor<?> constructor = dialogBackendClass.getConstructor(new Class[] {String.class, HashMap.class});
			DialogBackend backend = (DialogBackend)constructor.newInstance(uniqueId, options);
			return backend;
		} catch (InstantiationException e1)
		{
			e1.printStackTrace();
		} catch (IllegalAccessException e1)
		{
			e1.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static void configure(int managerId)
	{
		DialogManager.managerId = managerId;
	}
	
	public static boolean create(String uniqueId, String className, HashMap<String, String> options)
	{
		DialogBackend backend = createBackend(uniqueId, className, options);
		if(backend != null)
		{
			// A second create with the same uniqueId replaces the earlier backend without
			// disposing it.
			backends.put(uniqueId, backend);
			return true;
		}
		return false;
	}
	
	public static void dispose(String backendId)
	{
		// Removing before posting means later calls with this id find nothing, even while dispose
		// has not yet run on the UI thread.
		final DialogBackend backend = backends.remove(backendId);
		if(backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.dispose();
				}
			});
		}
	}
	
	public static void fireOnDialogButtonPressed(String backendId, int buttonId)
	{
		// The enum ordinal is the callback index sent to native code, so reordering the enum
		// changes which native callback runs. buttonId travels as its decimal string, e.g. 2
		// becomes "2".
		NativeMessageHandler.fireNativeCallback(managerId,
				CallbackMethods.CALLBACK_ON_DIALOG_BUTTON_PRESSED.ordinal(), backendId,
				new String[] { String.valueOf(buttonId) });
	}
	
	public static ArrayList<IDialogBackendListener> getBackendListeners()
	{
		return backendListeners;
	}
	
	public static void init(String a_uniqueId)
	{
		final DialogBackend backend = backends.get(a_uniqueId);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.init();
				}
			});
		}
	}
	
	public static void registerBackendListener(IDialogBackendListener listener)
	{
		// The contains check keeps each listener registered at most once.
		if (!backendListeners.contains(listener))
		{
			backendListeners.add(listener);
		}
	}
	
	public static boolean checkShowDialog(String a_uniqueId, int id)
	{
		DialogBackend backend = backends.get(a_uniqueId);
		if (backend != null)
		{
			// id is taken as a DialogRequestType ordinal; an id outside its range throws
			// ArrayIndexOutOfBoundsException, while an unknown backend gives false.
			return backend.checkShowDialog(DialogRequestType.values()[id]);
		}
		return false;
	}
	
	public static boolean requestDialog(String a_uniqueId, int id)
	{
		DialogBackend backend = backends.get(a_uniqueId);
		if (backend != null)
		{
			// Same ordinal lookup as checkShowDialog, with the same behaviour for a bad id or an
			// unknown backend.
			return backend.requestDialog(DialogRequestType.values()[id]);
		}
		return false;
	}
	
	public static void sendDialogButtonPressed(String a_uniqueId, final int buttonId)
	{
		final DialogBackend backend = backends.get(a_uniqueId);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.sendDialogButtonPressed(buttonId);
				}
			});
		}
	}
	
	public static void unregisterBackendListener(IDialogBackendListener listener)
	{
		backendListeners.remove(listener);
	}
}
