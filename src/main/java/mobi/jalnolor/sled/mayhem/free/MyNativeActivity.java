package mobi.jalnolor.sled.mayhem.free;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;

import util.SocialShareManager;

/**
 * The game's activity: the native code runs in it, and it hands itself and its lifecycle to the
 * social-share manager.
 */
public class MyNativeActivity extends NativeActivity {
	/** The like state last reported; static, because it is reported on a new instance. */
	public static boolean facebookLiked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super so the manager gets a created activity; the Twitter key and secret
		// come from string resources.
		SocialShareManager.getInstance().onCreate(this, savedInstanceState, getPackageName(),
				getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
	}

	@Override
	protected void onResume() {
		super.onResume();
		SocialShareManager.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SocialShareManager.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SocialShareManager.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SocialShareManager.getInstance().onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SocialShareManager.getInstance().onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login and like dialog answer through here, and the tests deliver their
		// results to this activity.
		SocialShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called with the like state; it only sets the static flag.
	 */
	public void FacebookCallbackIsLiked(boolean liked) {
		facebookLiked = liked;
	}
}
