/*
 * Bridges a native game activity to Facebook sharing and liking and to the Twitter composer. A
 * Facebook share or like first opens a publish session, then queues a PendingAction.
 * handlePendingAction runs it once publish permission is held and, for a like, once a
 * LikeActionController has been bound through a creation callback. Session status changes trigger
 * it again. The helper classes reach shared state through the static activity and activeInstance
 * fields, so onCreate must run before any other call, and onResume refreshes them. The queued
 * action survives recreation through the saved instance state.
 */
package util;

import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.LikeActionController;
import com.facebook.internal.Utility;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import mobi.jalnolor.sled.mayhem.free.BuildConfig;

public class SocialShareManager {
	/**
	 * Set in onCreate to packageName + ":PendingAction"; empty until then.
	 */
	private String pendingActionKey = "";
	private PendingAction pendingAction = PendingAction.NONE;
	private UiLifecycleHelper lifecycleHelper;
	/**
	 * Set by onCreate and onResume and read directly by the runnables and listeners.
	 */
	static NativeActivity activity;
	/**
	 * instance is the lazily created singleton; activeInstance is the manager last passed through
	 * onCreate or onResume, and the helpers use it instead of their owner.
	 */
	static SocialShareManager instance = null, activeInstance;
	/**
	 * Feed dialog parameters; each shareFacebookPost replaces them, and the dialog clears them
	 * when it finishes or fails.
	 */
	Bundle pendingPost = null;
	private Session.StatusCallback statusCallback = new SessionStatusCallback(this);
	LikeActionController likeController = null;
	private BroadcastReceiver likeReceiver = null;
	LikeCreationCallback likeCreationCallback = null;
	String objectId;
	/**
	 * Serves as the log tag and as the prefix for finding the native activity class.
	 */
	private String packageName = "";

	public static SocialShareManager getInstance() {
		if (SocialShareManager.instance == null) SocialShareManager.instance = new SocialShareManager();		
		return SocialShareManager.instance;
	}

	final void log(String message) {
		// With DEBUG false in this build, nothing is logged.
		if ( BuildConfig.DEBUG ) Log.v(packageName, message);
	}

	/**
	 * A cancel or authorization error drops a queued action with a toast. Otherwise an opened or
	 * token-updated session runs it; for example, a granted publish request arrives as
	 * OPENED_TOKEN_UPDATED.
	 */
	void onSessionStateChanged(Session session, SessionState state, Exception exception) {
		if (pendingAction != PendingAction.NONE &&
				(exception instanceof FacebookOperationCanceledException ||
						exception instanceof FacebookAuthorizationException)) {
			Toast.makeText(activity.getApplicationContext(), "Error posting to Facebook.", Toast.LENGTH_LONG).show();
			pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();
		} else if (state == SessionState.OPENED) {
			handlePendingAction();
		}
	}

	/**
	 * Listens on the local broadcast manager for like updates, errors and resets from the
	 * controller. clearLikeState unregisters the receiver, so a rebind never leaves two receivers.
	 * A like that waited for this controller runs once publish permission is held.
	 */
	void registerLikeReceiver(LikeActionController controller) {
		likeController = controller;
		likeReceiver =  new LikeUpdateReceiver(this);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(activity.getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction(LikeActionController.ACTION_LIKE_ACTION_CONTROLLER_UPDATED);
		filter.addAction(LikeActionController.ACTION_LIKE_ACTION_CONTROLLER_DID_ERROR);
		filter.addAction(LikeActionController.ACTION_LIKE_ACTION_CONTROLLER_DID_RESET);
		broadcastManager.registerReceiver(likeReceiver, filter);
		if (pendingAction == PendingAction.POST_LIKE && hasPublishPermission()) {
			handlePendingAction();
		}
	}

	/**
	 * Queues the action before asking for permission. If the session already has publish rights it
	 * runs at once (a like once its controller is bound); otherwise it runs from the status callback
	 * once the grant reopens the session.
	 * With no active session nothing is queued.
	 */
	private void requestPublishPermission(PendingAction pendingAction) {
		Session activeSession = Session.getActiveSession();
		if (activeSession != null) {
			this.pendingAction = pendingAction;
			if (hasPublishPermission()) {
				handlePendingAction();
			} else if (activeSession.isOpened()) {
				// The grant result comes back through onActivityResult and then the status
				// callback.
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, "publish_actions");
				activeSession.requestNewPublishPermissions(newPermissionsRequest);
			}
		}
	}
	
	/**
	 * Clears the previous receiver, controller and creation callback first. A null or empty id
	 * creates no controller, so a queued like stays waiting.
	 */
	void bindLikeObject(String objectId) {
		clearLikeState();
		this.objectId = objectId;
		if (!Utility.isNullOrEmpty(objectId)) {
			likeCreationCallback = new LikeCreationCallback(this);
			LikeActionController.getControllerForObjectId(activity.getApplicationContext(),
					objectId, likeCreationCallback);
		}
	}
	
	/**
	 * Returns false only when an exception is thrown, for example when there is no active session
	 * at all.
	 */
	private boolean openPublishSession() {
		boolean result = true;
		try {
			Session activeSession = Session.getActiveSession();
			final List<String> PERMISSIONS = Arrays.asList("publish_actions");
			// An opened or closed session is reopened with login UI allowed. A session in any
			// other state is opened for publishing, with SSO and fallback login.
			if (activeSession.isOpened() || activeSession.isClosed()) {
				Session.openActiveSession(activity, true, null);
				activeSession = Session.getActiveSession();
			} else {
				Session.OpenRequest op = new Session.OpenRequest(activity);
				op.setPermissions(PERMISSIONS);
				op.setCallback(null);
				op.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				activeSession.openForPublish(op);
			}
		} catch(Exception ex) {
			log("FacebookShare Exception: " + ex);
			result = false;
		} 
		return result;
	}

	/**
	 * Resets the field before dispatching, because postStatusUpdate may queue the action again
	 * when permission is still missing, and postLike when the controller is not bound yet.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case POST_STATUS_UPDATE:
			postStatusUpdate();
			break;
		case POST_LIKE:
			// Falls through to default, which does nothing more.
			postLike();
		default:
			break;
		}
	}

	private void postStatusUpdate() {
		// Needs both permission and a post. If shareFacebookPost ran before the grant, this queues
		// again, and the token-updated callback later shows the dialog.
		if (hasPublishPermission() && activeInstance.pendingPost != null) {
			activity.runOnUiThread(new FeedDialogRunnable(this));
		} else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	/**
	 * No active session counts as no permission.
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("publish_actions");
	}
	
	/**
	 * Without a bound controller the like waits; registerLikeReceiver runs it once the controller
	 * arrives and permission is held.
	 */
	private void postLike() {
		if (likeController != null) {
			activity.runOnUiThread(new LikeToggleRunnable(this));
		} else {
			pendingAction = PendingAction.POST_LIKE;
		}
	}

	final Bundle createLikeArguments() {
		Bundle likeArguments = new Bundle();
		likeArguments.putString("object_id", Utility.coerceValueIfNullOrEmpty(objectId, ""));
		return likeArguments;
	}
	
	/**
	 * Cancelling the callback stops an in-flight controller creation from binding after a rebind.
	 */
	private void clearLikeState() {
		if (likeReceiver != null) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager
					.getInstance(activity.getApplicationContext());
			broadcastManager.unregisterReceiver(likeReceiver);
			likeReceiver = null;
		}
		if (likeCreationCallback != null) {
			likeCreationCallback.cancel();
			likeCreationCallback = null;
		}
		likeController = null;
	}

	/**
	 * Looks up packageName + ".MyNativeActivity" and calls FacebookCallbackIsLiked on a fresh
	 * instance. It reports false when no controller is bound, otherwise the controller's liked
	 * state. The reflection failures caught below are only logged.
	 */
	final void notifyLikeState() {
		try {
			Class<?> nativeActivityClass = Class.forName(packageName + ".MyNativeActivity");
			Method likeStateNotifier;
			likeStateNotifier = nativeActivityClass.getMethod("FacebookCallbackIsLiked", boolean.class);
			if ( likeController == null ) {
				log("updateLikeStateAndLayout setLikeState(false)");
				likeStateNotifier.invoke(nativeActivityClass.newInstance(), false);
			} else {
				log("updateLikeStateAndLayout isObjectLiked: " + likeController.isObjectLiked());
				likeStateNotifier.invoke(nativeActivityClass.newInstance(), likeController.isObjectLiked());
			}
		} catch (ClassNotFoundException e) {
			log("updateLikeStateAndLayout " + e);
		} catch (InstantiationException e) {
			log("updateLikeStateAndLayout " + e);
		} catch (IllegalAccessException e) {
			log("updateLikeStateAndLayout " + e);
		} catch (NoSuchMethodException e) {
			log("updateLikeStateAndLayout " + e);
		} catch (InvocationTargetException e) {
			log("updateLikeStateAndLayout " + e);
		}
	}

	/**
	 * Routes login and permission results to the Facebook session. Like the other lifecycle
	 * forwards, it needs onCreate to have created the helper first.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		lifecycleHelper.onActivityResult(requestCode, resultCode, data, null);
	}

	/**
	 * Refreshes the static activity and activeInstance so the helpers target the resumed activity.
	 */
	public void onResume(NativeActivity activity) {
		SocialShareManager.activity = activity;
		activeInstance = this;
		lifecycleHelper.onResume();
	}

	public void onCreate(NativeActivity activity, Bundle savedInstanceState, String packageName, String consumerKey, String consumerSecret) {
		SocialShareManager.activity = activity;
		activeInstance = this;
		this.packageName = packageName;
		// The key depends on packageName, so save and restore must use the same package name.
		pendingActionKey = this.packageName + ":PendingAction";
		lifecycleHelper = new UiLifecycleHelper(activity, statusCallback);
		lifecycleHelper.onCreate(savedInstanceState);
		// valueOf needs the name written by onSaveInstanceState under this key.
		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(pendingActionKey);
			pendingAction = PendingAction.valueOf(name);
		}

		TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);

		// Starts the Twitter kit with the composer, using the given consumer key and secret.
		Fabric.with(activity, new Twitter(authConfig), new TweetComposer());
	}

	public void onSaveInstanceState(Bundle outState) {
		lifecycleHelper.onSaveInstanceState(outState);
		outState.putString(pendingActionKey, pendingAction.name());
	}
	
	/**
	 * Opens the session, starts controller creation for the object, then queues the like. It runs
	 * only once both the controller and publish permission are in place, in whichever order they
	 * arrive.
	 */
	public void likeObject(String nameOrUrl) {
		if ( openPublishSession() ) {
			// An empty name becomes null, so no controller is created.
			objectId = Utility.coerceValueIfNullOrEmpty(nameOrUrl, null);
			bindLikeObject(objectId);
			requestPublishPermission(PendingAction.POST_LIKE);
		}
	}

	public void shareTweet(String message, String url, String imageUrl) {
	    try {
			// A malformed url shows no composer and is only logged. Uri.parse runs before the URL check.
			Uri imageUri = Uri.parse(imageUrl);
			URL urlObj = new URL(url);
			TweetComposer.Builder tweetComposer = new TweetComposer.Builder(activity)
					.text(message)
					.url(urlObj)
					.image(imageUri);
			tweetComposer.show();
		} catch (MalformedURLException e) {
			log("TwitterShare Exception: " + e);
		}
	}
	
	public void shareFacebookPost(String name, String caption, String description, String link, String picture) {
		// An earlier post is dropped even if the session then fails to open, leaving no post.
		if ( pendingPost != null ) {
			pendingPost = null;
			log("FacebookShare deleting pending post");
		}
		if ( openPublishSession() ) {
			pendingPost = new Bundle();
			pendingPost.putString("name", name);
			pendingPost.putString("caption", caption);
			pendingPost.putString("description", description);
			pendingPost.putString("link", link);
			pendingPost.putString("picture", picture);

			// The post is stored before queueing, because the dialog reads it when the action
			// runs.
			requestPublishPermission(PendingAction.POST_STATUS_UPDATE);
		}
	}
	
	/**
	 * Forwards to the helper; like onPause and onDestroy, it needs onCreate to have run first.
	 */
	public void onStop() {
		lifecycleHelper.onStop();
	}

	public void onPause() {
		lifecycleHelper.onPause();
	}

	public void onDestroy() {
		lifecycleHelper.onDestroy();
	}
}
