package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.billing.BillingBackend;
import com.hg.framework.manager.billing.BillingError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The BillingManager provides the basic access to the billing infrastructure of the various in app purchase
 * backends.
 * <p>
 * Within the usual data flow, the following steps are carried out:
 * <p>
 * 	<ol>
 *  <li>Create a billing backend.</li>
 * 	<li>Initialize the billing backend.</li>
 * 	<li>Call either requestItemInformation or requestInAppPurchaseSupported to retrieve information about booked items.</li>
 * 	<li>Call requestRestorePurchases to restore user-relevant transactions. (This could happen before bullet
 * 		points 3)</li>
 *  <li>Observe listeners.</li>
 * 	</ol>
 */
public class BillingManager
{
	/**
	 * The ordinal of each constant is the callback id sent to the native side, so reordering,
	 * inserting or removing constants changes which native callback fires. Append new constants at
	 * the end only.
	 */
	public enum CallbackMethods
	{
		CALLBACK_ON_REQUEST_PURCHASE_SUCCESS,
		CALLBACK_ON_REQUEST_PURCHASE_FAILURE,
		CALLBACK_ON_TRANSACTION_RESTORED,
		CALLBACK_ON_INAPP_PURCHASE_SUPPORTED,
		CALLBACK_ON_RECEIVED_ITEM_INFORMATION,
		CALLBACK_CREATE_NATIVE_ITEM_INFORMATION
	}
	
	/**
	 * Static and unsynchronized; registration adds only listeners not already present, by equals.
	 */
	private static ArrayList<IBillingBackendListener> backendListeners = new ArrayList<IBillingBackendListener>();
	
	/**
	 * Keyed by the unique id given to create. Creating again with an existing id replaces the
	 * mapped backend without disposing the previous one.
	 */
	private static HashMap<String, BillingBackend> backends = new HashMap<String, BillingBackend>();
	
	/**
	 * Stays 0 until configure is called, so callbacks fired before that go out with manager id 0.
	 */
	private static int managerId = 0;

	/**
	 * Skus of non-consumable items that were purchased or restored.
	 */
	private static ArrayList<String> purchasedItems = new ArrayList<String>();
	
	/**
	 * Instantiates a BillingBackend of the given class by reflection.
	 * 
	 * @param uniqueId
	 * @param className
	 * @param options
	 * @return
	 */
	private static BillingBackend createBackend(String uniqueId, String className, HashMap<String, String> options)
	{
		try
		{
			// Any reflection failure is printed and turns into a null result, which create reports
			// as false. Other runtime exceptions, such as a ClassCastException when the class does
			// not extend BillingBackend, are not caught and reach the caller.
			Class<?> billingBackendClass = Class.forName(className);
			// The backend class must declare a public constructor taking (String, HashMap)
			// exactly.
			Constructor<?> constructor = billingBackendClass.getConstructor(new Class[] {String.class, HashMap.class});
			BillingBackend backend = (BillingBackend)constructor.newInstance(uniqueId, options);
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
	
	/**
	 * Configures the class easily accessible. The method sets the managerId used for the native message handler.
	 *  
	 * @param managerId
	 */
	public static void configure(int managerId)
	{
		BillingManager.managerId = managerId;
	}
	
	/**
	 * Consume a purchase with the given backend.
	 * 
	 * @param backendId
	 * @param sku
	 */
	public static void consumePurchase(String backendId, final String sku)
	{
		// An unknown backend id is ignored silently, and no failure callback is fired.
		final BillingBackend backend = backends.get(backendId);
		if(backend != null)
		{
			// The backend call is posted to the UI thread, so it runs after this method has
			// returned.
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.consumePurchase(sku);
				}
			});
		}
	}
	
	/**
	 * Creates a BillingBackend instance using the given arguments and registers it under the unique id.
	 * 
	 * @param uniqueId
	 * @param className
	 * @param options
	 */
	public static boolean create(String uniqueId, String className, HashMap<String, String> options)
	{
		BillingBackend backend = createBackend(uniqueId, className, options);
		if(backend != null)
		{
			backends.put(uniqueId, backend);
			return true;
		}
		return false;
	}

	/**
	 * Removes the backend from the internal list and calls the disposal method on that.
	 * 
	 * @param backendId
	 */
	public static void dispose(String backendId)
	{
		// The backend is removed from the map before its dispose runs, so calls made after this
		// one no longer find it, even while dispose is still queued.
		final BillingBackend backend = backends.remove(backendId);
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
	
	/**
	 * These methods are wrapped by backends to update the Java part of the BillingManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used for the
	 * item information.
	 * 
	 * @param backendId
	 * @param sku
	 * @param price
	 * @param title
	 */
	public static void fireCreateNativeItemInformation(String backendId, String sku, String price, String title)
	{
		// Native argument order is sku, price, title.
		NativeMessageHandler.fireNativeCallback(managerId,
				CallbackMethods.CALLBACK_CREATE_NATIVE_ITEM_INFORMATION.ordinal(), backendId, new String[] { sku,
						price, title });
	}
	
	/**
	 * These methods are wrapped by backends to update the Java part of the BillingManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used for the
	 * 'is billing supported' message.
	 * 
	 * @param backendId
	 * @param isSupported
	 */
	public static void fireOnInAppPurchaseSupported(String backendId, boolean isSupported)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
				CallbackMethods.CALLBACK_ON_INAPP_PURCHASE_SUPPORTED.ordinal(), backendId, new String[] { isSupported ? "1"
						: "0" });
	}
	
	/**
	 * These methods are wrapped by backends to update the Java part of the BillingManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used for the
	 * transmission of item information begin.
	 * 
	 * @param backendId
	 */
	public static void fireOnReceivedItemInformation(String backendId)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
				CallbackMethods.CALLBACK_ON_RECEIVED_ITEM_INFORMATION.ordinal(), backendId);
	}
	
	/**
	 * These methods are wrapped by backends to update the Java part of the BillingManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used when a purchase
	 * failed for some reason.
	 * 
	 * @param backendId
	 * @param sku
	 * @param error
	 */
	public static void fireOnRequestPurchaseFailure(String backendId, String sku, BillingError error)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
				CallbackMethods.CALLBACK_ON_REQUEST_PURCHASE_FAILURE.ordinal(), backendId, new String[] { sku,
						String.valueOf(error.ordinal()) });
	}
	
	/**
	 * These methods are wrapped by backends to update the Java part of the BillingManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used when a purchase
	 * was successfully carried out.
	 * <p>
	 * Belongs to isItemPurchased.
	 * 
	 * @param backendId
	 * @param sku
	 */
	public static void fireOnRequestPurchaseSuccess(String backendId, String sku, int isSandbox)
	{
		// The consumable check needs the backend still registered. For an unknown backend,
		// isItemConsumable returns false, so the sku is recorded as purchased.
		if (!isItemConsumable(backendId, sku))
		{
			purchasedItems.add(sku);
		}
		
		NativeMessageHandler.fireNativeCallback(managerId,
				CallbackMethods.CALLBACK_ON_REQUEST_PURCHASE_SUCCESS.ordinal(), backendId, new String[] { sku, String.valueOf(isSandbox) });
	}
	
	/**
	 * These methods are wrapped by backends to update the Java part of the BillingManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used when transactions
	 * or purchases are restored.
	 * <p>
	 * Belongs to isItemPurchased.
	 * 
	 * @param backendId
	 * @param sku
	 * @param isSandbox
	 */
	public static void fireOnTransactionRestored(String backendId, String sku, int isSandbox)
	{
		// This follows the same rule as purchase success, so restored non-consumables also count
		// as purchased.
		if (!isItemConsumable(backendId, sku))
		{
			purchasedItems.add(sku);
		}
		
		NativeMessageHandler.fireNativeCallback(managerId,
				CallbackMethods.CALLBACK_ON_TRANSACTION_RESTORED.ordinal(), backendId, new String[] { sku, String.valueOf(isSandbox) });
	}
	
	/**
	 * Return the list of registered backend listeners.
	 * 
	 * @return
	 */
	public static ArrayList<IBillingBackendListener> getBackendListeners()
	{
		// Returns the live list, not a copy, so changes made by callers affect the registered
		// listeners.
		return backendListeners;
	}
	
	/**
	 * Calls the init method on the backend.
	 * 
	 * @param backendId
	 */
	public static void init(String backendId)
	{
		final BillingBackend backend = backends.get(backendId);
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
	
	/**
	 * Queries the backend for item [sku]. If the backend is unknown, it defaults to 'not consumable'.
	 * 
	 * @param backendId
	 * @param sku
	 * @return
	 */
	public static boolean isItemConsumable(String backendId, String sku)
	{
		BillingBackend backend = backends.get(backendId);
		if (backend != null)
		{
			// Answered synchronously on the caller's thread, unlike the other backend calls, which
			// are posted to the UI thread.
			return backend.isConsumeableItem(sku);
		}
		return false;
	}
	
	/**
	 * Looks up, whether an item [sku] is purchased or not. This is calculated using information of
	 * onRequestPurchaseSuccess, onTransactionRestored and the item's consumable state.
	 * 
	 * @param backendId
	 * @param sku
	 * @return
	 */
	public static boolean isItemPurchased(String backendId, String sku)
	{
		// The backendId is not used here. A sku recorded through any backend counts as purchased
		// for every backend.
		return purchasedItems.contains(sku);
	}
	
	/**
	 * Registers a backend listener.
	 * 
	 * @param listener
	 */
	public static void registerBackendListener(IBillingBackendListener listener)
	{
		if (!backendListeners.contains(listener))
		{
			backendListeners.add(listener);
		}
	}
	
	/**
	 * Calls the isBillingSupported method on the backend.
	 * 
	 * @param backendId
	 */
	public static void requestInAppPurchaseSupported(String backendId)
	{
		final BillingBackend backend = backends.get(backendId);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.isBillingSupported();
				}
			});
		}
		else
		{
			// An unknown backend still gets an answer: the "not supported" callback is fired at
			// once on the calling thread.
			fireOnInAppPurchaseSupported(backendId, false);
		}
	}
	
	/**
	 * Calls the requestItemInformation method on the backend.
	 * 
	 * @param backendId
	 */
	public static void requestItemInformation(String backendId)
	{
		final BillingBackend backend = backends.get(backendId);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.requestItemInformation();
				}
			});
		}
	}
	
	/**
	 * Initiates the request of purchase to the backend.
	 * 
	 * @param backendId
	 * @param sku
	 */
	public static void requestPurchase(String backendId, final String sku)
	{
		final BillingBackend backend = backends.get(backendId);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.requestPurchase(sku);
				}
			});
		}
	}
	
	/**
	 * Calls the requestRestoreTransactions method on the backend.
	 * 
	 * @param backendId
	 */
	public static void requestRestorePurchases(String backendId) 
	{
		final BillingBackend backend = backends.get(backendId);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					backend.requestRestoreTransactions();
				}
			});
		}
	}
	
	/**
	 * Unregisters a backend listener.
	 * 
	 * @param listener
	 */
	public static void unregisterBackendListener(IBillingBackendListener listener)
	{
		backendListeners.remove(listener);
	}
}
