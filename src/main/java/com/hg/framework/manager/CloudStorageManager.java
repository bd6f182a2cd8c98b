package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * This class is used to as a "dummy" entity in order to allow the C++ part to call the methods offered
 * within CloudStorageBackend of the specific storage. Hence, this manager controls the sign-in / out methods,
 * as well as save / load methods.
 * 
 * @see CloudStorageBackend
 */
public class CloudStorageManager
{
	/**
	 * The ordinal of each constant is the callback id sent to the native side, so the order must
	 * match the native enum. Append new constants at the end only.
	 */
	private enum CloudStorageCallbackMethods
	{
		CALLBACK_ON_LOGIN_SUCCESS,
		CALLBACK_ON_LOGIN_FAILURE,
		CALLBACK_ON_LOGOUT_SUCCESS,
		CALLBACK_ON_SNAPSHOT_UI_CLOSED,
		CALLBACK_ON_LOAD_SNAPSHOTS_SUCCESS,
		CALLBACK_ON_LOAD_SNAPSHOTS_FAILURE,
		CALLBACK_ON_OPEN_SNAPSHOT_SUCCESS,
		CALLBACK_ON_OPEN_SNAPSHOT_FAILURE,
		CALLBACK_ON_OPEN_SNAPSHOT_CONFLICT,
		CALLBACK_ON_SAVE_SNAPSHOT_SUCCESS,
		CALLBACK_ON_SAVE_SNAPSHOT_FAILURE,
		CALLBACK_ON_DELETE_SNAPSHOT_SUCCESS,
		CALLBACK_ON_DELETE_SNAPSHOT_FAILURE,
		CALLBACK_ON_SNAPSHOT_SELECTED,
		CALLBACK_ON_PENDING_SNAPSHOT_RECEIVED,
		CALLBACK_CREATE_NATIVE_SNAPSHOT,
		CALLBACK_CREATE_NATIVE_COVER_IMAGE,
		CALLBACK_CREATE_NATIVE_CONFLICT_DATA_LOCAL,
		CALLBACK_CREATE_NATIVE_CONFLICT_DATA_REMOTE
	}
	
	/**
	 * Keyed by unique id. A repeated create replaces the entry and does not dispose the old
	 * backend.
	 */
	private static HashMap<String, CloudStorageBackend> backends = new HashMap<String, CloudStorageBackend>();
	
	/**
	 * Stays 0 until configure is called.
	 */
	private static int managerId = 0;
	
	/**
	 * Instantiates a CloudStorageBackend of the given class by reflection.
	 * 
	 * @param uniqueId
	 * @param className
	 * @param options
	 * @return
	 */
	private static CloudStorageBackend createBackend(String uniqueId, String className, HashMap<String, String> options)
	{
		try
		{
			// Reflection failures are printed and give null, so create returns false. A class that
			// is not a CloudStorageBackend raises an uncaught ClassCastException instead.
			Class<?> cloudStorageBackendClass = Class.forName(className);
			// The backend class needs a public (String, HashMap) constructor.
			Constructor<?> constructor = cloudStorageBackendClass.getConstructor(new Class[] { String.class, HashMap.class });
			CloudStorageBackend backend = (CloudStorageBackend)constructor.newInstance(uniqueId, options);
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
		CloudStorageManager.managerId = managerId;
	}
	
	/**
	 * Creates a CloudStorageBackend instance using the given arguments. 
	 * 
	 * @param uniqueId
	 * @param className
	 * @param options
	 */
	public static boolean create(String uniqueId, String className, HashMap<String, String> options)
	{
		CloudStorageBackend backend = createBackend(uniqueId, className, options);
		if (backend != null)
		{
			backends.put(uniqueId, backend);
			return true;
		}

		return false;
	}

	/**
	 * Deletes a game state [snapshotId] of the cloud storage.
	 * 
	 * @param backendId
	 * @param snapshotId  
	 */
	public static void deleteSnapshot(String backendId, final String snapshotId)
	{
		// An unknown backend id is ignored, so the caller receives neither a success nor a failure
		// callback.
		final CloudStorageBackend backend = backends.get(backendId);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override 
				public void run()
				{
					backend.deleteSnapshot(snapshotId);
				}
			});
		}
	}
	
	/**
	 * Removes the backend from the internal list and calls the disposal method on that.
	 * 
	 * @param backendId
	 */
	public static void dispose(String backendId)
	{
		// The backend is removed from the map at once; its dispose runs later on the UI thread.
		final CloudStorageBackend backend = backends.remove(backendId);
		if (backend != null)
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
	 * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used for the
	 * local conflict data.
	 * 
	 * @param backendId
	 * @param snapshotId
	 * @param mimeType
	 * @param conflictId
	 * @param lastModifiedTs
	 * @param length
	 * @param data
	 */
	public static void fireCreateNativeConflictDataLocal(String backendId, String snapshotId, String mimeType, String conflictId, long lastModifiedTs, long length, byte[] data)
	{
		// String argument order is snapshotId, mimeType, conflictId, timestamp, length. The
		// numbers go out as decimal strings, and the raw bytes are passed separately.
		NativeMessageHandler.fireNativeCallback(
                managerId, 
                CloudStorageCallbackMethods.CALLBACK_CREATE_NATIVE_CONFLICT_DATA_LOCAL.ordinal(), 
                backendId, 
                new String[] {snapshotId, mimeType, conflictId, String.valueOf(lastModifiedTs), String.valueOf(length)}, 
                data);
	}

	/**
	 * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used for the
	 * remote conflict data.
	 * 
	 * @param backendId
	 * @param snapshotId
	 * @param mimeType
	 * @param conflictId
	 * @param lastModifiedTs
	 * @param length
	 * @param data 
	 */
	public static void fireCreateNativeConflictDataRemote(String backendId, String snapshotId, String mimeType, String conflictId, long lastModifiedTs, long length, byte[] data)
	{
		// Uses the same argument layout as the local conflict data, so both must stay in step with
		// the native parser.
		NativeMessageHandler.fireNativeCallback(
                managerId, 
                CloudStorageCallbackMethods.CALLBACK_CREATE_NATIVE_CONFLICT_DATA_REMOTE.ordinal(), 
                backendId, 
                new String[] {snapshotId, mimeType, conflictId, String.valueOf(lastModifiedTs), String.valueOf(length)}, 
                data);
	}
	
	/**
	 * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * cover image.
	 * 
	 * @param backendId
	 * @param mimeType
	 * @param data
	 */
    public static void fireCreateNativeCoverImage(String backendId, String mimeType, byte[] data)
	{
		// The mime type is the only string argument; the image bytes travel as a separate
		// parameter.
		NativeMessageHandler.fireNativeCallback(
                managerId, 
                CloudStorageCallbackMethods.CALLBACK_CREATE_NATIVE_COVER_IMAGE.ordinal(), 
                backendId, 
                new String[] {mimeType}, 
                data);
	}
	
	/**
	 * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * creation of a native snapshot.
	 * 
	 * @param backendId
	 * @param snapshotId
	 * @param description
	 * @param progressValue
	 * @param playedTime
     * @param imageData
	 */
	public static void fireCreateNativeSnapshot(String backendId, String snapshotId, String description, long progressValue, long playedTime, byte[] imageData)
	{
		// The string order is snapshotId, description, progress, played time; imageData is passed
		// separately.
		NativeMessageHandler.fireNativeCallback(
                managerId, 
                CloudStorageCallbackMethods.CALLBACK_CREATE_NATIVE_SNAPSHOT.ordinal(), 
                backendId, 
                new String[] {snapshotId, description, String.valueOf(progressValue), String.valueOf(playedTime)}, 
                imageData);
	}
	
	/**
	 * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
	 * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * failed deletion callback.
	 * 
	 * @param backendId
	 * @param snapshotId
	 */
	public static void fireOnDeleteSnapshotFailure(String backendId, String snapshotId)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
                CloudStorageCallbackMethods.CALLBACK_ON_DELETE_SNAPSHOT_FAILURE.ordinal(), 
                backendId, 
                new String[] {snapshotId});
	}
	
	/**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * snapshot deletion callback.
     * 
     * @param backendId
     * @param snapshotId
	 */
    public static void fireOnDeleteSnapshotSuccess(String backendId, String snapshotId)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
                CloudStorageCallbackMethods.CALLBACK_ON_DELETE_SNAPSHOT_SUCCESS.ordinal(), 
                backendId,
                new String[] {snapshotId});
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * failed load callback.
     * 
     * @param backendId
     */
    public static void fireOnLoadSnapshotsFailure(String backendId)
	{
		// Sends a null string array rather than an empty one.
		NativeMessageHandler.fireNativeCallback(managerId, 
                CloudStorageCallbackMethods.CALLBACK_ON_LOAD_SNAPSHOTS_FAILURE.ordinal(),
                backendId,
                null);
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++.This method is used for the
     * load callback.
     * 
     * @param backendId
     * @param snapshots
     */
    public static void fireOnLoadSnapshotsSuccess(String backendId, String[] snapshots)
	{
		// The snapshots array is forwarded unchanged, with each element as one native argument.
		NativeMessageHandler.fireNativeCallback(managerId, 
                CloudStorageCallbackMethods.CALLBACK_ON_LOAD_SNAPSHOTS_SUCCESS.ordinal(),
                backendId, 
                snapshots);
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * failed sign in callback.
     * 
     * @param backendId
     */
    public static void fireOnLoginFailure(String backendId)
	{
		NativeMessageHandler.fireNativeCallback(managerId, 
                CloudStorageCallbackMethods.CALLBACK_ON_LOGIN_FAILURE.ordinal(),
                backendId);
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * sign in callback.
     * 
     * @param backendId
     */
    public static void fireOnLoginSuccess(String backendId)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
                CloudStorageCallbackMethods.CALLBACK_ON_LOGIN_SUCCESS.ordinal(),
                backendId);
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * sign out callback.
     * 
     * @param backendId
     */
    public static void fireOnLogoutSuccess(String backendId)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
                CloudStorageCallbackMethods.CALLBACK_ON_LOGOUT_SUCCESS.ordinal(),
                backendId);
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * snapshot conflict callback.
     * 
     * @param backendId
     * @param snapshotId
     * @param conflictData
     */
    public static void fireOnOpenSnapshotConflict(String backendId, String snapshotId, String conflictData)
	{
		NativeMessageHandler.fireNativeCallback(managerId, 
                CloudStorageCallbackMethods.CALLBACK_ON_OPEN_SNAPSHOT_CONFLICT.ordinal(),
                backendId, 
                new String[] {snapshotId, conflictData});
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * failed snapshot open callback.
     * 
     * @param backendId
     * @param snapshotId
     */
    public static void fireOnOpenSnapshotFailure(String backendId, String snapshotId)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
                CloudStorageCallbackMethods.CALLBACK_ON_OPEN_SNAPSHOT_FAILURE.ordinal(), 
                backendId, 
                new String[] {snapshotId});
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * snapshot open callback.
     * 
     * @param backendId
     * @param snapshotId
     */
    public static void fireOnOpenSnapshotSuccess(String backendId, String snapshotId, boolean canResolve)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
                CloudStorageCallbackMethods.CALLBACK_ON_OPEN_SNAPSHOT_SUCCESS.ordinal(), 
                backendId,
                new String[] {snapshotId, canResolve ? "1" : "0"});
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * pending snapshot callback.
     * 
     * @param backendId
     * @param snapshotId
     */
    public static void fireOnPendingSnapshotReceived(String backendId, String snapshotId, boolean canBeSaved)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
				CloudStorageCallbackMethods.CALLBACK_ON_PENDING_SNAPSHOT_RECEIVED.ordinal(), 
                backendId,
                new String[] {snapshotId, canBeSaved ? "1" : "0"});
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++.
     * 
     * @param backendId
     * @param snapshotId
     */
    public static void fireOnSaveSnapshotFailure(String backendId, String snapshotId)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
                CloudStorageCallbackMethods.CALLBACK_ON_SAVE_SNAPSHOT_FAILURE.ordinal(), 
                backendId,
                new String[] {snapshotId});
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * snapshot save callback.
     * 
     * @param backendId
     * @param snapshotId
     */
    public static void fireOnSaveSnapshotSuccess(String backendId, String snapshotId)
	{
		NativeMessageHandler.fireNativeCallback(managerId,
                CloudStorageCallbackMethods.CALLBACK_ON_SAVE_SNAPSHOT_SUCCESS.ordinal(), 
                backendId,
                new String[] {snapshotId});
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++. This method is used for the
     * snapshot selection callback.
     * 
     * @param backendId
     * @param snapshotId
     * @param canBeSaved 
     */
    public static void fireOnSnapshotSelected(String backendId, String snapshotId, boolean canBeSaved)
	{
		NativeMessageHandler.fireNativeCallback(managerId, 
                CloudStorageCallbackMethods.CALLBACK_ON_SNAPSHOT_SELECTED.ordinal(),
                backendId,
                new String[] {snapshotId, canBeSaved ? "1" : "0"});
    }
    
    /**
     * These methods are wrapped by backends to update the Java part of the CloudStorageManager. They fire up the
     * native message handler and thereby the corresponding callbacks within C++.
     * 
     * @param backendId
     */
    public static void fireOnSnapshotUIClosed(String backendId)
	{
		// Sends a null argument array, as the load failure callback does.
		NativeMessageHandler.fireNativeCallback(managerId,
                CloudStorageCallbackMethods.CALLBACK_ON_SNAPSHOT_UI_CLOSED.ordinal(), 
                backendId,
                null);
    }
    
    /**
     * Calls the init method on the backend.
     * 
     * @param backendId
     */
    public static void init(String backendId)
    {
		final CloudStorageBackend backend = backends.get(backendId);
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
     * Checks whether cloud storage is available or not.
     * 
     * @param backendId
     * 
     * @return Platform specific
     */
    public static boolean isCloudStorageAvailable(final String backendId)
    {
    	// Answered synchronously on the caller's thread. An unknown backend reports false.
    	final CloudStorageBackend backend = backends.get(backendId);
		if (backend != null)
		{
			return backend.isCloudStorageAvailable();
		}
		
		return false;
    }

	/**
     * Runs the loadSnapshots on the backend.
     * 
     * @param backendId
     * @param loadSnapshotCovers
     */
    public static void loadSnapshots(String backendId, final boolean loadSnapshotCovers)
    {
    	final CloudStorageBackend backend = backends.get(backendId);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.loadSnapshots(loadSnapshotCovers);
				}
			});
		}
    }

    /**
     * Runs the login on the backend.
     * 
     * @param backendId
     */
    public static void login(String backendId)
    {
    	final CloudStorageBackend backend = backends.get(backendId);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.login();
				}
			});
		}
    }
    
    /**
     * Starts the logout of the backend.
     * 
     * @param backendId
     */
    public static void logout(String backendId)
    {
    	final CloudStorageBackend backend = backends.get(backendId);
		if (backend != null)
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.logout();
				}
			});
		}
    }
    
    /**
     * Starts loading a snapshot from cloud storage.
     * 
     * @param backendId
     * @param snapshotId
     * @param hasConflict
     */
	public static void openSnapshot(String backendId,
			final String snapshotId, 
			final boolean hasConflict) {
		
		final CloudStorageBackend backend = backends.get(backendId);
		if (backend != null) 
		{
			// Captured final values are used when the task runs later on the UI thread.
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					backend.openSnapshot(snapshotId, hasConflict);
				}
			});
		}
    }
    
    /**
     * Starts loading a cover image of the saved game. 
     * 
     * @param backendId
     * @param snapshotId
     */
	public static void requestCoverImage(String backendId,
			final String snapshotId) 
	{		
		final CloudStorageBackend backend = backends.get(backendId);
		if (backend != null) 
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					backend.requestCoverImage(snapshotId);
				}
			});
		}
    }
    
    /**
     * Resolves a snapshot conflict if there exists one. Therefore the data of one of the conflicts needs to be saved
     * as the new game state.
     * 
     * @param backendId
     * @param snapshotId
     * @param conflictId
     * @param mimeType
     * @param lastModifiedTs
     * @param imageData
     */
	public static void resolveSnapshotConflict(String backendId,
            final String snapshotId, 
            final String conflictId, 
            final String mimeType, 
            final long lastModifiedTs, 
            final byte[] imageData)
    {
		final CloudStorageBackend backend = backends.get(backendId);
		if (backend != null) 
		{
			// The imageData array is captured by reference, so changes made to it before the task
			// runs are seen by the backend.
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					backend.resolveSnapshotConflict(snapshotId, conflictId, mimeType, lastModifiedTs, imageData);
				}
			});
		}
    }

	/**
	 * Saves the current game state to cloud storage.
	 * 
	 * @param backendId
	 * @param snapshotId
	 * @param description
	 * @param progressValue
	 * @param imageData
	 */
	public static void saveSnapshot(String backendId,
            final String snapshotId, 
            final String description, 
            final long progressValue, 
            final byte[] imageData)
    {
		// Played time is not among the parameters forwarded to the backend's save.
		final CloudStorageBackend backend = backends.get(backendId);
		if (backend != null) 
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					backend.saveSnapshot(snapshotId, description, progressValue, imageData);
				}
			});
		}
    }

	/**
	 * Shows the in-build cloud storage UI panel that displays available snapshots. 
	 * 
	 * @param backendId
	 * @param title The title of the panel.
	 * @param allowAddBtn If enabled, you are able to add a new snapshot to the cloud storage. 
	 * @param allowDelete If enabled, you are able to delete an existing snapshot from the cloud storage.
	 */
	public static void showSnapshots(String backendId,
            final String title, 
            final boolean allowAddBtn, 
            final boolean allowDelete)
    {
		final CloudStorageBackend backend = backends.get(backendId);
		if (backend != null) 
		{
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backend.showSnapshots(title, allowAddBtn, allowDelete);
				}
			});
		}
    }
}
