/*
 * Keeps a static registry of multiplayer backends keyed by a caller-chosen id, builds each backend
 * by reflection from a class name, and forwards most calls to the matching backend. Action calls
 * such as login, sendTurnData or finishTurnBasedGame return at once and run the backend method
 * later on the activity's UI thread, while canRematch, getParticipantStatus and getPendingMatch
 * query the backend directly on the calling thread. Results go the other way through the fire and
 * create methods, which pack their arguments into string arrays and pass them to
 * NativeMessageHandler.fireNativeCallback along with the stored callback id and a CallbackType
 * ordinal. An id must be registered with create before other calls can reach it, and configure
 * should run before any callback is fired.
 */
package com.hg.framework.manager;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiplayerManager {

	/**
	 * Lookups happen on the calling thread, while the backend method runs later on the UI thread;
	 * an id that was never created, or was disposed, makes every forwarding method a silent no-op.
	 */
	private static HashMap<String, MultiplayerBackend> backends = new HashMap<String, MultiplayerBackend>();
	/**
	 * Passed as the first argument of every native callback; it stays 0 until configure sets it.
	 */
	private static int callbackId = 0;
	
	/**
	 * Only the ordinal crosses to the native side, so the order of these constants is the
	 * protocol: LOGIN_SUCCESS is 0, CANCEL_MATCH_FAILURE is 19 and CREATE_AVATAR is 26. Inserting
	 * or reordering a constant shifts every number after it.
	 */
	private static enum CallbackType {
		CALLBACK_LOGIN_SUCCESS,								// login was successful
		CALLBACK_LOGIN_FAILURE,								// login failed
		CALLBACK_LOGOUT_SUCCESS,							// logout successful
		CALLBACK_CLOSE_UI, 									// return from a multiplayer ui view
		CALLBACK_START_TURNBASED_GAME_SUCCESS, 				// turn based game started successfully
		CALLBACK_START_TURNBASED_GAME_FAILURE, 				// turn based game couldn't be started
		CALLBACK_REQUEST_RESUMABLE_MATCHES_SUCCESS, 		// loading resumable matches successful
		CALLBACK_REQUEST_RESUMABLE_MATCHES_FAILURE,			// loading resumable matches failed
		CALLBACK_SEND_TURNDATA_SUCCESS,						// send turndata successful
		CALLBACK_SEND_TURNDATA_FAILURE,						// send turndata failed
		CALLBACK_RESUME_MATCH_SUCCESS,						// resume match successful
		CALLBACK_RESUME_MATCH_FAILURE,						// resume match failed
		CALLBACK_REQUEST_REMATCH_SUCCESS,					// request rematch successful
		CALLBACK_REQUEST_REMATCH_FAILURE,					// request rematch failed
		CALLBACK_FINISH_MATCH_SUCCESS,						// finish match successful
		CALLBACK_FINISH_MATCH_FAILURE,						// finish match failed
		CALLBACK_LEAVE_MATCH_SUCCESS,						// leave match successful
		CALLBACK_LEAVE_MATCH_FAILURE,						// leave match failed
		CALLBACK_CANCEL_MATCH_SUCCESS,						// cancel match successful
		CALLBACK_CANCEL_MATCH_FAILURE,						// cancel match failed
		CALLBACK_MATCH_RECEIVED,							// a multiplayer match was received
		CALLBACK_MATCH_REMOVED,								// a multiplayer match was removed
		CALLBACK_INVITATION_RECEIVED,						// an invitation to a multiplayer match was received
		CALLBACK_INVITATION_REMOVED,						// an invitation to a multiplayer match was removed
		CALLBACK_CREATE_TURNBASED_GAME,						// create multiplayer game event
		CALLBACK_CREATE_MULTIPLAYER_PARTICIPANT,			// create multiplayer participant event
		CALLBACK_CREATE_AVATAR								// create avatar event
	};
	
	/**
	 * The class must have a constructor taking (String, HashMap) that reflection can call; an
	 * exception thrown inside that constructor arrives wrapped in InvocationTargetException. Each
	 * listed failure prints its stack trace and yields null, which create reports as false.
	 */
	private static MultiplayerBackend createBackend(String id, String backendClass, HashMap<String, String> parameters) {
		
		try {
			MultiplayerBackend backend = (MultiplayerBackend)Class.forName(backendClass).getConstructor(String.class, HashMap.class).newInstance(id, parameters);
			
			return backend;
		
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Runs on the calling thread rather than the UI thread, so the backend's answer is returned
	 * directly; an unknown id gives false.
	 */
	public static boolean canRematch(String id, String matchID) {
		MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			return backend.canRematch(matchID);
		}
		
		return false;
	}
	
	/**
	 * Returns before the backend acts; matchID is captured by the Runnable and used when the UI
	 * thread runs it.
	 */
	public static void cancelTurnBasedGame(String id, final String matchID) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.cancelTurnBasedGame(matchID);
	            }
			});
		}
	}
	
	public static void checkGames(String id) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.checkGames();
	            }
			});
		}
	}
	
	/**
	 * Later callbacks use the new id, and callbacks fired before this call carry 0.
	 */
	public static void configure(int callbackID) {
		MultiplayerManager.callbackId = callbackID;
	}
	
	/**
	 * Returns true only when reflection produced an instance. A second create with the same id
	 * replaces the map entry, and the old backend is dropped without dispose being called on it.
	 */
	public static boolean create(String id, String backendClass, HashMap<String, String> parameters) {
		
		MultiplayerBackend backend = createBackend(id, backendClass, parameters);
		if(backend != null) {
			backends.put(id, backend);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * The hash is the only string argument, and the image bytes go along as the binary payload.
	 */
	public static void createAvatar(String id, String hash, byte[] image) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_CREATE_AVATAR.ordinal(), id, new String[] {hash}, image);
	}
	
	/**
	 * The receiver reads the fields by position: participantID, playerID, displayName, avatarHash,
	 * status.
	 */
	public static void createMultiplayerParticipant(String id, String participantID, String playerID, String displayName, String avatarHash, String status) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_CREATE_MULTIPLAYER_PARTICIPANT.ordinal(), id, new String[] {participantID, playerID, displayName, avatarHash, status});
	}
	
	/**
	 * Packs four fixed header fields in front of the participant list: matchID, local index,
	 * status ordinal and autoMatch as "1" or "0". For example, two participants "a" and "b" with
	 * localIndex 1 and autoMatch true give {matchID, "1", status ordinal, "1", "a", "b"}, with
	 * data sent as the binary payload.
	 */
	public static void createTurnbasedMatch(String id, String matchID, String[] participants, int localIndex, MultiplayerTypes.MultiplayerMatchStatus status, byte[] data, boolean autoMatch) {
		String[] partemp = new String[participants.length + 4];
		partemp[0] = matchID;
		partemp[1] = String.valueOf(localIndex);
		partemp[2] = String.valueOf(status.ordinal());
		partemp[3] = autoMatch ? "1" : "0";
		
		for(int i = 0; i < participants.length; i++) {
			partemp[i+4] = participants[i];
		}
		
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_CREATE_TURNBASED_GAME.ordinal(), id, partemp, data);
	}
	
	/**
	 * The entry is removed at once on the calling thread, so any later call with this id finds
	 * nothing, even before backend.dispose has run on the UI thread.
	 */
	public static void dispose(String id) {
		final MultiplayerBackend backend = backends.remove(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.dispose();
	            }
			});
		}
	}
	
	/**
	 * The result list is built on the calling thread even when the id is unknown. placings must be
	 * at least as long as participantIDs, or the loop throws. The third constructor argument is
	 * the one-based position in the input, so ids {"p1","p2"} with placings {2,1} give (p1,2,1)
	 * and (p2,1,2).
	 */
	public static void finishTurnBasedGame(String id, final String matchID, final byte[] turnData, String[] participantIDs, int[] placings) {
		final MultiplayerBackend backend = backends.get(id);
		final ArrayList<MultiplayerParticipantResult> results = new ArrayList<MultiplayerParticipantResult>(participantIDs.length);
		for(int i = 0; i < participantIDs.length; i++) {
			results.add(new MultiplayerParticipantResult(participantIDs[i], placings[i], i+1));
		}
		
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.finishTurnBasedGame(matchID, turnData, results);
	            }
			});
		}
	}
	
	/**
	 * Each fire method skips the backend map and only encodes its arguments as strings for
	 * fireNativeCallback, so it works even after the id has been disposed.
	 */
	public static void fireOnCancelMatchFailure(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_CANCEL_MATCH_FAILURE.ordinal(), id, new String[] {matchID});
	}
	
	public static void fireOnCancelMatchSuccess(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_CANCEL_MATCH_SUCCESS.ordinal(), id, new String[] {matchID});
	}
	
	/**
	 * Sends no string array at all, only the callback type and id.
	 */
	public static void fireOnCloseUI(String id) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_CLOSE_UI.ordinal(), id);
	}
	
	public static void fireOnFinishMatchFailure(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FINISH_MATCH_FAILURE.ordinal(), id, new String[] {matchID});
	}
	
	public static void fireOnFinishMatchSuccess(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_FINISH_MATCH_SUCCESS.ordinal(), id, new String[] {matchID});
	}
	
	public static void fireOnInvitationReceived(String id, String invitationID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_INVITATION_RECEIVED.ordinal(), id, new String[] {invitationID});
	}
	
	public static void fireOnInvitationRemoved(String id, String invitationID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_INVITATION_REMOVED.ordinal(), id, new String[] {invitationID});
	}
	
	public static void fireOnLeaveMatchFailure(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_LEAVE_MATCH_FAILURE.ordinal(), id, new String[] {matchID});
	}
	
	public static void fireOnLeaveMatchSuccess(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_LEAVE_MATCH_SUCCESS.ordinal(), id, new String[] {matchID});
	}
	
	/**
	 * Login failure sends no argument, while success carries the player id.
	 */
	public static void fireOnLoginFailure(String id) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_LOGIN_FAILURE.ordinal(), id);
	}
	
	public static void fireOnLoginSuccess(String id, String playerID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_LOGIN_SUCCESS.ordinal(), id, new String[] {playerID});
	}
	
	public static void fireOnLogoutSuccess(String id) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_LOGOUT_SUCCESS.ordinal(), id);
	}
	
	public static void fireOnMatchReceived(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_MATCH_RECEIVED.ordinal(), id, new String[] {matchID});
	}
	
	public static void fireOnMatchRemoved(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_MATCH_REMOVED.ordinal(), id, new String[] {matchID});
	}
	
	public static void fireOnRequestRematchFailure(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_REQUEST_REMATCH_FAILURE.ordinal(), id, new String[] {matchID});
	}
	
	public static void fireOnRequestRematchSuccess(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_REQUEST_REMATCH_SUCCESS.ordinal(), id, new String[] {matchID});
	}
	
	public static void fireOnRequestResumableMatchesFailure(String id) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_REQUEST_RESUMABLE_MATCHES_FAILURE.ordinal(), id);
	}
	
	/**
	 * The count is sent as its decimal string, so 3 arrives as "3".
	 */
	public static void fireOnRequestResumableMatchesSuccess(String id, int numberOfResumableMatches) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_REQUEST_RESUMABLE_MATCHES_SUCCESS.ordinal(), id, new String[] {String.valueOf(numberOfResumableMatches)});
	}
	
	/**
	 * The reset flag is encoded as "1" for true and "0" for false, the same scheme used for
	 * autoMatch and local.
	 */
	public static void fireOnResumeMatchFailure(String id, boolean reset) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_RESUME_MATCH_FAILURE.ordinal(), id, new String[] {reset ? "1" : "0"});
	}
	
	public static void fireOnResumeMatchSuccess(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_RESUME_MATCH_SUCCESS.ordinal(), id, new String[] {matchID});
	}
	
	public static void fireOnSendTurndataFailure(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_SEND_TURNDATA_FAILURE.ordinal(), id, new String[] {matchID});
	}
	
	public static void fireOnSendTurndataSuccess(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_SEND_TURNDATA_SUCCESS.ordinal(), id, new String[] {matchID});
	}
	
	/**
	 * Failure carries only the local flag, while success carries the new match id.
	 */
	public static void fireOnStartTurnbasedGameFailure(String id, boolean local) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_START_TURNBASED_GAME_FAILURE.ordinal(), id, new String[] {local ? "1" : "0"});
	}
	
	public static void fireOnStartTurnbasedGameSuccess(String id, String matchID) {
		NativeMessageHandler.fireNativeCallback(callbackId, CallbackType.CALLBACK_START_TURNBASED_GAME_SUCCESS.ordinal(), id, new String[] {matchID});
	}
	
	/**
	 * Returns the ordinal rather than the enum, so the native side depends on
	 * MultiplayerParticipantState's constant order. An unknown id returns the ordinal of
	 * PARTICIPANT_STATUS_UNKNOWN without calling any backend.
	 */
	public static int getParticipantStatus(String id, String matchID, String participantID) {
		MultiplayerBackend backend = backends.get(id);
		MultiplayerTypes.MultiplayerParticipantState state = MultiplayerTypes.MultiplayerParticipantState.PARTICIPANT_STATUS_UNKNOWN;
		
		if (backend != null) {
			state = backend.getParticipantStatus(matchID, participantID);
		}
		
		return state.ordinal();
	}
	
	/**
	 * Queried synchronously. Null means either an unknown id or whatever null the backend itself
	 * returns, and callers cannot tell the two apart.
	 */
	public static String getPendingMatch(String id) {
		MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			return backend.getPendingMatch();
		}
		
		return null;
	}
	
	/**
	 * Must follow create for this id, or the call does nothing. The backend's init runs later on
	 * the UI thread.
	 */
	public static void init(String id) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.init();
	            }
	                
	        });
		}
	}
	
	/**
	 * Queued on the UI thread like cancelTurnBasedGame, and it likewise returns before the backend
	 * acts.
	 */
	public static void leaveTurnBasedGame(String id, final String matchID) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.leaveTurnBasedGame(matchID);
	            }
			});
		}
	}
	
	/**
	 * Returns before the login starts on the UI thread.
	 */
	public static void login(String id) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.login();
	            }
			});
		}
	}
	
	/**
	 * Logout is queued the same way; the id stays registered, so login can be called again.
	 */
	public static void logout(String id) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.logout();
	            }
			});
		}
	}
	
	/**
	 * All three arguments are captured as finals and forwarded unchanged when the UI thread runs
	 * the Runnable.
	 */
	public static void requestAvatar(String id, final String playerID, final String imageHash, final boolean large) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.requestAvatar(playerID, imageHash, large);
	            }
			});
		}
	}
	
	/**
	 * Uses only the match id; canRematch can be checked first on the calling thread.
	 */
	public static void requestRematch(String id, final String matchID) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.requestRematch(matchID);
	            }
			});
		}
	}
	
	/**
	 * Queued on the UI thread; the method itself carries no count, and
	 * fireOnRequestResumableMatchesSuccess is the method that sends one.
	 */
	public static void requestResumableMatches(String id) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.requestResumableMatches();
	            }
			});
		}
	}
	
	/**
	 * The turnData array reference is captured, not copied. Changes the caller makes to it before
	 * the UI thread runs the Runnable are seen by the backend.
	 */
	public static void sendTurnData(String id, final String matchID, final String participantID, final byte[] turnData) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.sendTurnData(matchID, participantID, turnData);
	            }
			});
		}
	}
	
	/**
	 * Every match parameter is forwarded to the backend unchanged, including the 64-bit
	 * exclusiveBitmask; no range check happens here.
	 */
	public static void startTurnBasedGame(String id, final boolean autoMatch, final int minPlayers, final int maxPlayers, final long exclusiveBitmask, final int numPrivilegedPlayers) {
		final MultiplayerBackend backend = backends.get(id);
		if(backend != null) {
			FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	backend.startTurnBasedGame(autoMatch, minPlayers, maxPlayers, exclusiveBitmask, numPrivilegedPlayers);
	            }
			});
		}
	}
}
