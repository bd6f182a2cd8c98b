/*
 * Bridges a native game layer and pluggable social-gaming backends in both directions. Backends
 * are built by reflection and kept in a static map keyed by name. Command methods look a backend
 * up by that name and forward the call to it on the activity's UI thread, turning integer ids into
 * enum values by declaration order. The fire methods go the other way: they flatten results into
 * string arrays, sometimes with a byte array, and hand them to NativeMessageHandler with a
 * CallbackType ordinal and the id stored by configure. create must succeed for a name before
 * commands for that name do anything, and configure should run before any backend fires a
 * callback.
 */
package com.hg.framework.manager;

import android.app.Activity;
import android.util.Log;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public class SocialGamingManager {
	/**
	 * Only each constant's ordinal reaches native code, so the declaration order is the protocol:
	 * CALLBACK_FIRE_ON_LOGIN is 0, CALLBACK_FIRE_ON_LOGIN_FAILED is 1 and
	 * CALLBACK_FIRE_ON_IMAGE_LOADED is 4. Inserting or reordering a constant renumbers every
	 * constant after it.
	 */
	private static enum CallbackType {
		CALLBACK_FIRE_ON_LOGIN,
		CALLBACK_FIRE_ON_LOGIN_FAILED,
		CALLBACK_FIRE_ON_LOGOUT,
		CALLBACK_FIRE_ON_CREATE_PLAYER,
		CALLBACK_FIRE_ON_IMAGE_LOADED,
		CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED,
		CALLBACK_FIRE_ON_SCORE_SUBMITTED,
		CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE,
		CALLBACK_FIRE_ON_SCORES_RECEIVED,
		CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES,
		CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED,
		CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS,
		CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED,
		CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED,
		CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT,
		CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST,
		CALLBACK_FIRE_ON_ADD_NATIVE_REQUEST_RECIPIENT,
		CALLBACK_FIRE_ON_REQUEST_SENT,
		CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST,
		CALLBACK_FIRE_ON_REQUEST_ACCEPTED,
		CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST,
		CALLBACK_FIRE_ON_REQUEST_DISMISSED,
		CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST,
		CALLBACK_FIRE_ON_RECEIVED_REQUESTS,
		CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS,
		CALLBACK_FIRE_ON_REQUEST_RECEIVED,
		CALLBACK_FIRE_ON_REQUEST_REMOVED,
		CALLBACK_FIRE_ON_REQUESTS_SELECTED,
		CALLBACK_FIRE_ON_QUEST_ACCEPTED,
		CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST,
		CALLBACK_FIRE_ON_QUEST_CLAIMED,
		CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST,
		CALLBACK_FIRE_ON_QUEST_RECEIVED,
		CALLBACK_FIRE_ON_QUESTS_LOADED,
		CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS,
		CALLBACK_FIRE_ON_QUEST_COMPLETED,
	}
	
	/**
	 * Converted both ways by ordinal. requestImage maps typeId 2 to QUEST_BANNER, and
	 * fireOnImageLoaded sends the ordinal back as text, so Java and native code must agree on this
	 * order.
	 */
	public static enum ImageRequestType {
		PLAYER_AVATAR,
		QUEST_ICON,
		QUEST_BANNER,
	}

	private static String logTag = "SocialGamingManager";
	/**
	 * Registry keyed by the name given to create. Every command method resolves its backendId here
	 * and does nothing when the name is absent.
	 */
	private static HashMap<String, SocialGamingBackend> backends = new HashMap<String, SocialGamingBackend>();
	/**
	 * Passed as the first argument of every native callback. It stays 0 until configure is called,
	 * and a later configure call only affects callbacks fired after it.
	 */
	private static int nativeCallbackId = 0;
	
	public static void configure(int callbackId) {
		nativeCallbackId = callbackId;
	}

	// Instantiates the backend class by name through its (String, HashMap) constructor.
	private static SocialGamingBackend createBackend(String name, String className, HashMap<String, String> dictionary) {
		// Stays null, and is returned as null, when the class lookup, the constructor lookup or
		// the construction fails. Each of those failures only prints a stack trace.
		SocialGamingBackend backend = null;
		try {
			// The class needs a public constructor taking exactly (String, HashMap). A missing
			// class or a missing constructor throws from this line and lands in the outer catch.
			@SuppressWarnings("rawtypes")
			Constructor backendConstructor = Class.forName(className).getConstructor(String.class, HashMap.class);
			try {
				backend = (SocialGamingBackend)backendConstructor.newInstance(name, dictionary);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// Reached when the backend's own constructor throws; the printed trace includes
				// the wrapped cause.
				e.printStackTrace();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return backend;
	}

	/**
	 * On failure it returns false and leaves the registry unchanged. On success the backend is
	 * stored under name, replacing any earlier entry with the same name.
	 */
	public static boolean create(String name, String className, HashMap<String, String> dictionary) {
		SocialGamingBackend backend = createBackend(name, className, dictionary);
		if (backend != null) {
			backends.put(name, backend);
			return true;
		}
		return false;
	}
	
	public static void dispose(String name) {
		// The entry is removed before posting, so later commands for this name become no-ops at
		// once. backend.dispose() itself runs later on the UI thread, after any runnables already
		// posted for it, since posted tasks run in order.
		final SocialGamingBackend backend = backends.remove(name);		
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					backend.dispose();
				}
			});
		}
	}

	/**
	 * Like the other entry points, this is silently ignored when no backend is registered under
	 * name.
	 */
	public static void init(String name) {
		final SocialGamingBackend backend = backends.get(name);		
		
		if (backend != null) {
			// runOnUiThread runs the call immediately when the caller is already on the UI thread
			// and otherwise posts it. The backend method may therefore complete after this method
			// returns.
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					backend.init();
				}
			});
		}
	}

	public static void login(String backendId) {
		// The backend is captured here on the calling thread. A dispose issued after this point
		// still lets the queued login run on the removed instance.
		final SocialGamingBackend backend = backends.get(backendId);
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					backend.login();
				}
			});
		}
	}

	public static void logout(String backendId) {
		final SocialGamingBackend backend = backends.get(backendId);
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					backend.logout();
				}
			});
		}
	}

	public static void requestImage(String backendId, String requestIdentifier, int typeId, String name) {
		final SocialGamingBackend backend = backends.get(backendId);
		// Parameters are copied into final locals so the anonymous Runnable can capture them; the
		// same pattern repeats in the methods below.
		final String ri = requestIdentifier;
		final int type = typeId;
		final String n = name;
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// typeId indexes ImageRequestType in declaration order. A value outside 0..2
					// throws ArrayIndexOutOfBoundsException inside the Runnable on the UI thread,
					// not in the caller.
					backend.requestImage(ri, ImageRequestType.values()[type], n);
				}
			});
		}
	}

	public static void requestScores(String backendId, String name, int contextId, int timescopeId, boolean friendsOnly) {
		final SocialGamingBackend backend = backends.get(backendId);
		final String n = name;
		final int cid = contextId;
		final int tid = timescopeId;
		final boolean fo = friendsOnly;
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// contextId and timescopeId are ordinals into SocialGamingScore.Context and
					// SocialGamingScore.Timescope. They are converted only when the Runnable runs,
					// so a bad index fails on the UI thread.
					backend.requestScores(n, SocialGamingScore.Context.values()[cid], SocialGamingScore.Timescope.values()[tid], fo);
				}
			});
		}
	}

	public static void sendScore(String backendId, String name, long score) {
		final SocialGamingBackend backend = backends.get(backendId);
		final String n = name;
		final long s = score;
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					backend.sendScore(n, s);
				}
			});
		}
	}

	public static void showLeaderboard(String backendId, String name, int contextId, int timescopeId) {
		final SocialGamingBackend backend = backends.get(backendId);
		final String n = name;
		final int cid = contextId;
		final int tid = timescopeId;
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Uses the same ordinal conversion as requestScores, without the friendsOnly
					// flag.
					backend.showLeaderboard(n, SocialGamingScore.Context.values()[cid], SocialGamingScore.Timescope.values()[tid]);
				}
			});
		}
	}

	public static void unlockAchievement(String backendId, String name, boolean incremental) {
		final SocialGamingBackend backend = backends.get(backendId);
		final String n = name;
		final boolean i = incremental;
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					backend.unlockAchievement(n, i);
				}
			});
		}
	}

	public static void requestAchievements(String backendId) {
		final SocialGamingBackend backend = backends.get(backendId);
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					backend.requestAchievements();
				}
			});
		}
	}

	public static void showAchievements(String backendId) {
		final SocialGamingBackend backend = backends.get(backendId);
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					backend.showAchievements();
				}
			});
		}
	}

	public static void setAchievementProgress(String backendId, String name, int progress, boolean incremental) {
		final SocialGamingBackend backend = backends.get(backendId);
		final String n = name;
		final int p = progress;
		final boolean i = incremental;
		if (backend != null) {
			Activity activity = FrameworkWrapper.getActivity();
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// progress and incremental are forwarded unchanged; no range check happens on
					// this side.
					backend.setAchievementProgress(n, p, i);
				}
			});
		}
	}

	public static void sendRequest(String backendId, int recipientStatusId, byte[] recipients, byte[] requestIdentifier, String payload) {
		Log.d(logTag, "sendRequest: Not Implemented");
	}

	public static void acceptRequest(String backendId, String requestIdentifier) {
		Log.d(logTag, "acceptRequest: Not Implemented");
	}

	public static void dismissRequest(String backendId, String requestIdentifier) {
		Log.d(logTag, "dismissRequest: Not Implemented");
	}

	public static void getRequests(String backendId, boolean clearCache) {
		Log.d(logTag, "getRequests: Not Implemented");
	}

	public static void showRequests(String backendId) {
		Log.d(logTag, "showRequests: Not Implemented");
	}

	public static void loadQuests(String backendId) {
		Log.d(logTag, "loadQuests: Not Implemented");
	}

	public static void acceptQuest(String backendId, String identifier) {
		Log.d(logTag, "acceptQuest: Not Implemented");
	}

	public static void claimQuest(String backendId, String identifier, String rewardIdentifier) {
		Log.d(logTag, "claimQuest: Not Implemented");
	}

	public static void showQuests(String backendId, String rewardIdentifier) {
		Log.d(logTag, "showQuests: Not Implemented");
	}

	public static void sendQuestEvent(String backendId, String identifier, float value) {
		Log.d(logTag, "sendQuestEvent: Not Implemented");
	}

	public static void sendQuestEvent(String backendId, String identifier, int value) {
		Log.d(logTag, "sendQuestEvent: Not Implemented");
	}
	
	public static void fireOnLogin(String backendId, String playerId) {
		// The player id is the only string; backendId travels as a separate argument in every
		// callback.
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_LOGIN.ordinal(), backendId, new String[] { playerId });
	}
	
	public static void fireOnLoginFailed(String backendId) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_LOGIN_FAILED.ordinal(), backendId);
	}
	
	public static void fireOnLogout(String backendId) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_LOGOUT.ordinal(), backendId);
	}
	
	public static void fireOnCreatePlayer(String backendId, String playerId, String name, String avatarId) {
		// Sends three strings in fixed order: player id, name, avatar id.
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_CREATE_PLAYER.ordinal(), backendId, new String[] { playerId, name, avatarId });
	}
	
	public static void fireOnImageLoaded(String backendId, String name, ImageRequestType type, int width, int height, byte[] imageData) {
		// Metadata travels as text and imageData as a separate byte array. For example, a 64 by 64
		// PLAYER_AVATAR gives {name, "0", "64", "64"}.
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_IMAGE_LOADED.ordinal(), backendId, new String[] { name, String.valueOf(type.ordinal()), String.valueOf(width), String.valueOf(height) }, imageData);
	}
	
	public static void fireOnSocialGamingUIClosed(String backendId) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_SOCIAL_GAMING_UI_CLOSED.ordinal(), backendId, null);
	}
	
	public static void fireOnScoreSubmitted(String backendId, String name, long score) {
		// The score is sent as decimal text, so 1500 becomes "1500".
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_SCORE_SUBMITTED.ordinal(), backendId, new String[] { name, String.valueOf(score) });
	}
	
	public static void fireOnFailedToSubmitScore(String backendId, String name, long score) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_SCORE.ordinal(), backendId, new String[] { name, String.valueOf(score) });
	}
	
	public static void fireOnScoresReceived(String backendId, String name, ArrayList<SocialGamingScore> scores) {
		// The layout is the leaderboard name followed by one playerId/score pair per entry. Three
		// scores give seven strings: the name at 0 and pairs at 1-2, 3-4 and 5-6. An empty list
		// sends only the name.
		String[] stringArray = new String[1 + (2 * scores.size())];
		stringArray[0] = name;
		
		int index = 1;
		for (SocialGamingScore score : scores) {
			stringArray[index + 0] = score.playerId;
			stringArray[index + 1] = String.valueOf(score.score);
			index += 2;
		}
		
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_SCORES_RECEIVED.ordinal(), backendId, stringArray);
	}
	
	public static void fireOnFailedToReceiveScores(String backendId, String name) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_SCORES.ordinal(), backendId, new String[] { name });
	}
	
	public static void fireOnAchievementsReceived(String backendId, ArrayList<SocialGamingAchievement> achievements) {
		// There are four strings per achievement and no header. Two achievements give eight
		// strings, with the second group starting at index 4. The fourth string of each group is
		// "1" or "0" from a boolean field, and an empty list sends an empty array.
		String[] stringArray = new String[4 * achievements.size()];
		
		int size = achievements.size();
		for (int i = 0; i < size; i++) {
			SocialGamingAchievement achievement = achievements.get(i);
			
			stringArray[i*4 + 0] = achievement.a;
			stringArray[i*4 + 1] = String.valueOf(achievement.f);
			stringArray[i*4 + 2] = String.valueOf(achievement.e);
			stringArray[i*4 + 3] = String.valueOf(achievement.i ? 1 : 0);
		}
		
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_ACHIEVEMENTS_RECEIVED.ordinal(), backendId, stringArray);
	}
	
	public static void fireOnFailedToReceiveAchievements(String backendId) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_ACHIEVEMENTS.ordinal(), backendId, null);
	}
	
	public static void fireOnAchievementUnlocked(String backendId, String name) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_ACHIEVEMENT_UNLOCKED.ordinal(), backendId, new String[] { name });
	}
	
	public static void fireOnAchievementSubmitted(String backendId, String name) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_ACHIEVEMENT_SUBMITTED.ordinal(), backendId, new String[] { name });
	}
	
	public static void fireOnFailedToSubmitAchievement(String backendId, String name) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_SUBMIT_ACHIEVEMENT.ordinal(), backendId, new String[] { name });
	}
	
	public static void fireOnCreateNativeRequest(String backendId, String requestIdentifier, String senderId, SocialGamingRequest.RequestType type, byte[] payload) {
		// The request type goes as its ordinal text, GIFT "0" or WISH "1", with the payload bytes
		// passed alongside.
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_CREATE_NATIVE_REQUEST.ordinal(), backendId, new String[] { requestIdentifier, senderId, String.valueOf(type.ordinal()) }, payload);
	}
	
	public static void fireOnAddNativeRequestRecipient(String backendId, String requestIdentifier, String recipientId, SocialGamingRequest.RecipientStatus recipientStatus, boolean receiving) {
		// The status goes as its ordinal (PENDING "0", ACCEPTED "1") and receiving goes as "1" or
		// "0". SocialGamingRequest calls this once per recipient, after the create callback for
		// the same identifier.
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_ADD_NATIVE_REQUEST_RECIPIENT.ordinal(), backendId, new String[] { requestIdentifier, recipientId, String.valueOf(recipientStatus.ordinal()), receiving ? "1" : "0" });
	}
	
	public static void fireOnRequestSent(String backendId) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_REQUEST_SENT.ordinal(), backendId, null);
	}
	
	public static void fireOnFailedToSendRequest(String backendId, boolean receiving) {
		// The receiving flag is the only string, "1" or "0".
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_SEND_REQUEST.ordinal(), backendId, new String[] { receiving ? "1" : "0" });
	}
	
	public static void fireOnRequestAccepted(String backendId, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_REQUEST_ACCEPTED.ordinal(), backendId, new String[] { requestIdentifier });
	}
	
	public static void fireOnFailedToAcceptRequest(String backendId, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_REQUEST.ordinal(), backendId, new String[] { requestIdentifier });
	}
	
	public static void fireOnRequestDismissed(String backendId, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_REQUEST_DISMISSED.ordinal(), backendId, new String[] { requestIdentifier });
	}
	
	public static void fireOnFailedToDismissRequest(String backendId, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_DISMISS_REQUEST.ordinal(), backendId, new String[] { requestIdentifier });
	}
	
	public static void fireOnReceivedRequests(String backendId, boolean receiving, ArrayList<SocialGamingRequest> requests) {
		// Slot 0 holds the receiving flag and each later slot holds one request identifier. Two
		// requests while receiving give {"1", id1, id2}.
		String[] stringArray = new String[1 + requests.size()];
		stringArray[0] = String.valueOf(receiving ? 1 : 0);
		int i = 0;
		for (SocialGamingRequest request : requests) {
			// Each request's create and recipient callbacks fire before the list callback, so
			// native code already holds every identifier the list names. The pre-increment fills
			// slots 1 onward.
			request.createNativeRequest();
			stringArray[++i] = request.getRequestIdentifier();
		}
		
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_RECEIVED_REQUESTS.ordinal(), backendId, stringArray);
	}
	
	public static void fireOnFailedToReceiveRequests(String backendId, boolean receiving) {
		// String.valueOf of 1 or 0 yields the same "1"/"0" text the literal forms elsewhere
		// produce.
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_RECEIVE_REQUESTS.ordinal(), backendId, new String[] { String.valueOf(receiving ? 1 : 0 ) });
	}
	
	public static void fireOnRequestReceived(String backendId, SocialGamingRequest request) {
		// The request's full data reaches native code before the callback that names its
		// identifier.
		request.createNativeRequest();
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_REQUEST_RECEIVED.ordinal(), backendId, new String[] { request.getRequestIdentifier() });
	}
	
	public static void fireOnRequestRemoved(String backendId, String requestIdentifier) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_REQUEST_REMOVED.ordinal(), backendId, new String[] { requestIdentifier });
	}
	
	public static void fireOnRequestsSelected(String backendId, ArrayList<SocialGamingRequest> requests, boolean receiving) {
		// Same layout and ordering as fireOnReceivedRequests; only the parameter order and the
		// callback type differ.
		String[] stringArray = new String[1 + requests.size()];
		stringArray[0] = String.valueOf(receiving ? 1 : 0);
		int i = 0;
		for (SocialGamingRequest request : requests) {
			request.createNativeRequest();
			stringArray[++i] = request.getRequestIdentifier();
		}
		
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_REQUESTS_SELECTED.ordinal(), backendId, stringArray);
	}
	
	public static void fireOnQuestAccepted(String backendId, String identifier) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_QUEST_ACCEPTED.ordinal(), backendId, new String[] { identifier });
	}
	
	public static void fireOnFailedToAcceptQuest(String backendId, String identifier) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_ACCEPT_QUEST.ordinal(), backendId, new String[] { identifier });
	}

	public static void fireOnQuestClaimed(String backendId, String identifier) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_QUEST_CLAIMED.ordinal(), backendId, new String[] { identifier });
	}
	
	public static void fireOnFailedToClaimQuest(String backendId, String identifier, String rewadIdentifier) {
		// Sends two strings: the quest identifier first, then the reward identifier.
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_CLAIM_QUEST.ordinal(), backendId, new String[] { identifier, rewadIdentifier });
	}

	public static void fireOnQuestReceived(String backendId, String identifier, String name, String description, String iconIdentifier, long acceptedTimestamp, long expiryTimestamp, String bannerIdentifier, String statusText, long progress, long goal, int numberOfRewards, byte[] recordData) {
		// Sends eleven strings in this fixed order, with timestamps, progress, goal and reward
		// count as decimal text, plus recordData as the byte array. Reordering them changes what
		// each native position receives.
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_QUEST_RECEIVED.ordinal(), backendId, new String[] { identifier, name, description, iconIdentifier, String.valueOf(acceptedTimestamp), String.valueOf(expiryTimestamp), bannerIdentifier, statusText, String.valueOf(progress), String.valueOf(goal), String.valueOf(numberOfRewards) }, recordData);
	}
	
	public static void fireOnQuestsLoaded(String backendId) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_QUESTS_LOADED.ordinal(), backendId, null);
	}
	
	public static void fireOnFailedToLoadQuests(String backendId) {
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_FAILED_TO_LOAD_QUESTS.ordinal(), backendId, null);
	}
	
	public static void fireOnQuestCompleted(String backendId, String questIdentifier, String rewardIdentifier) {
		// The quest identifier comes first and the reward identifier second.
		NativeMessageHandler.fireNativeCallback(nativeCallbackId, CallbackType.CALLBACK_FIRE_ON_QUEST_COMPLETED.ordinal(), backendId, new String[] { questIdentifier, rewardIdentifier });
	}
}
