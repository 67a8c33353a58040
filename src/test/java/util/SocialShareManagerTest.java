/*
 * Robolectric tests that drive SocialShareManager through a real MyNativeActivity and play
 * Facebook's server themselves. Before each test the SDK's executor runs work inline, INTERNET is
 * granted and the activity is taken through setup; tests then call the manager and answer each
 * login or web dialog by handing a redirect to the dialog's web view client. answerLogin must be
 * called only after a login was started for result, and answerDialog only while a web dialog is
 * open. After each test the active session, Session's static context and the manager singleton are
 * cleared, so every test begins with a new manager and no session.
 */
package util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.Settings;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.time.Duration;

import io.fabric.sdk.android.Fabric;
import mobi.jalnolor.sled.mayhem.free.MyNativeActivity;
import mobi.jalnolor.sled.mayhem.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SocialShareManagerTest {
	/**
	 * A successful login redirect carrying an access token that expires in 3600 seconds.
	 */
	private static final String GRANTED = "fbconnect://success#access_token=token&expires_in=3600";
	private ActivityController<MyNativeActivity> game;

	@Before
	public void startGame() {
		// The SDK's background work runs inline, so each step is done when the test looks.
		Settings.setExecutor(Runnable::run);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// setup() runs create, start and resume, so the manager's onCreate and onResume have run
		// before any test body.
		game = Robolectric.buildActivity(MyNativeActivity.class).setup();
	}

	@After
	public void forgetStatics() {
		// Without these resets a session or manager left by one test would be seen by the next.
		Session.setActiveSession(null);
		ReflectionHelpers.setStaticField(Session.class, "staticContext", null);
		SocialShareManager.instance = null;
	}

	/** Answers the login the SDK started for result with the redirect Facebook's server would send. */
	private void answerLogin(String redirect) {
		// Taking the next started-for-result intent consumes it, so each login can be answered
		// only once.
		Intent request = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, request);
		// Set as a result-returning start would set it, so the login activity knows who called it.
		shadowOf(login.get()).setCallingPackage(game.get().getPackageName());
		login.setup();
		answerDialog(redirect);
		// The login's result code and intent go back through the game's onActivityResult, which
		// passes them to the manager.
		shadowOf(game.get()).receiveResult(request, shadowOf(login.get()).getResultCode(),
				shadowOf(login.get()).getResultIntent());
		shadowOf(getMainLooper()).idle();
	}

	/** Hands the latest web dialog the redirect Facebook's server would send; returns the url it had loaded. */
	private String answerDialog(String redirect) {
		// Idling first lets the dialog be shown before it is looked up.
		shadowOf(getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = findWebView(dialog.getWindow().getDecorView());
		// Read before the redirect, so the returned url is the one the dialog opened with.
		String url = shadowOf(web).getLastLoadedUrl();
		// The redirect is fed to the client as if the page had navigated there, which ends the
		// dialog.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		shadowOf(getMainLooper()).idle();
		return url;
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) return (WebView) view;
		// A view that is not a ViewGroup runs no iterations and yields null; the search is
		// depth-first and stops at the first WebView.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void startOpensSessionForAppIdAndStartsTwitter() {
		assertEquals(game.get().getString(R.string.facebook_app_id), Session.getActiveSession().getApplicationId());
		assertTrue(Fabric.isStarted(TweetComposer.class));
	}

	@Test
	public void facebookPostLogsInShowsFeedDialogAndToastsTheEnd() {
		SocialShareManager manager = SocialShareManager.getInstance();
		// First share: no session is open yet, so a login comes first and the feed dialog follows
		// it.
		manager.shareFacebookPost("Sled", "Go", "Downhill", "http://example.com/game", "http://example.com/p.png");
		answerLogin(GRANTED);
		String url = answerDialog("fbconnect://success?post_id=42");
		for (String field : new String[] {"name=Sled", "caption=Go", "description=Downhill",
				"link=http%3A%2F%2Fexample.com%2Fgame", "picture=http%3A%2F%2Fexample.com%2Fp.png"}) {
			assertTrue(url, url.contains(field));
		}
		assertEquals("You shared this post.", ShadowToast.getTextOfLatestToast());
		assertNull(manager.pendingPost);

		// The session is now open, so this share goes straight to the dialog with no login; an
		// error_code redirect must yield the error toast.
		manager.shareFacebookPost("Sled", "Go", "Downhill", "http://example.com/game", "http://example.com/p.png");
		answerDialog("fbconnect://success?error_code=190&error_msg=failed");
		assertEquals("Error posting to facebook.", ShadowToast.getTextOfLatestToast());
		assertNull(manager.pendingPost);

		// Cleared so that the cancel case can be shown to raise no toast at all.
		ShadowToast.reset();
		manager.shareFacebookPost("Sled", "Go", "Downhill", "http://example.com/game", "http://example.com/p.png");
		answerDialog("fbconnect://cancel");
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(manager.pendingPost);
	}

	@Test
	public void postWaitingForLoginSurvivesRecreate() {
		SocialShareManager.getInstance().shareFacebookPost("Sled", "Go", "Downhill", "http://example.com/game", null);
		// The post is made before recreating; the login is answered on the new instance and the
		// dialog must still carry the post's name.
		game.recreate();
		answerLogin(GRANTED);
		assertTrue(answerDialog("fbconnect://cancel").contains("name=Sled"));
	}

	@Test
	public void cancelledLoginTellsTheUser() {
		SocialShareManager.getInstance().shareFacebookPost("Sled", "Go", "Downhill", "http://example.com/game", null);
		answerLogin("fbconnect://cancel");
		// Cancelling the login toasts a different text from the failed post above, which spells
		// "facebook" in lower case.
		assertEquals("Error posting to Facebook.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeTellsGameStateAndTogglesThroughFacebookApp() {
		// These steps make the SDK believe a Facebook app is installed: a generic brand, a
		// debuggable app, an activity resolving the platform intent in that package and a provider
		// answering with one version row.
		ReflectionHelpers.setStaticField(Build.class, "BRAND", "generic");
		game.get().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		ResolveInfo katana = new ResolveInfo();
		katana.activityInfo = new ActivityInfo();
		katana.activityInfo.packageName = "com.facebook.katana";
		shadowOf(game.get().getPackageManager()).addResolveInfoForIntent(new Intent("com.facebook.platform.PLATFORM_ACTIVITY")
				.setPackage("com.facebook.katana").addCategory(Intent.CATEGORY_DEFAULT), katana);
		ShadowContentResolver.registerProviderInternal("com.facebook.katana.provider.PlatformProvider", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor versions = new MatrixCursor(new String[] {"version"});
				versions.addRow(new Object[] {20140701});
				return versions;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// Starting at true lets the next assertion show that likeObject reported the not-liked
		// state.
		MyNativeActivity.facebookLiked = true;

		SocialShareManager.getInstance().likeObject("http://example.com/game");
		shadowOf(getMainLooper()).idle();
		assertFalse(MyNativeActivity.facebookLiked);
		answerLogin(GRANTED);
		// Runs main-looper tasks due within the next 200 ms as well as those due now.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		IntentForResult likeDialog = shadowOf(game.get()).getNextStartedActivityForResult();
		assertEquals("http://example.com/game", likeDialog.intent
				.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("object_id"));
		Bundle liked = new Bundle();
		liked.putBoolean("object_is_liked", true);
		// The reply copies the request's extras and adds result args saying the object is liked,
		// which the manager must pass on to the game.
		shadowOf(game.get()).receiveResult(likeDialog.intent, Activity.RESULT_OK,
				new Intent().putExtras(likeDialog.intent).putExtra("com.facebook.platform.protocol.RESULT_ARGS", liked));
		shadowOf(getMainLooper()).idle();
		assertTrue(MyNativeActivity.facebookLiked);

		// With publish permission held, a second like waits for its new controller and then toggles.
		SocialShareManager.getInstance().likeObject("http://example.com/game");
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		likeDialog = shadowOf(game.get()).getNextStartedActivityForResult();
		assertEquals("http://example.com/game", likeDialog.intent
				.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("object_id"));
	}

	@Test
	public void tweetStartsComposerWithMessageUrlAndImage() {
		// The stub composer joins message and url with a space and sends the image uri as the
		// stream.
		SocialShareManager.getInstance().shareTweet("Top run", "http://example.com/game", "content://shots/1");
		Intent tweet = shadowOf(game.get()).getNextStartedActivity();
		assertEquals("Top run http://example.com/game", tweet.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("content://shots/1"), tweet.getParcelableExtra(Intent.EXTRA_STREAM));

		// A message with an invalid url must start no activity.
		SocialShareManager.getInstance().shareTweet("Top run", "not a url", "content://shots/1");
		assertNull(shadowOf(game.get()).getNextStartedActivity());
	}
}
