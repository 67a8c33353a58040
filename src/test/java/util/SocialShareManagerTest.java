package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;
import mobi.jalnolor.sled.mayhem.free.MyNativeActivity;
import mobi.jalnolor.sled.mayhem.free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialShareManagerTest {
	@After
	public void forgetStatics() {
		Session.setActiveSession(null);
		SocialShareManager.instance = null;
	}

	@Test
	public void startOpensSessionForAppIdAndStartsTwitter() {
		MyNativeActivity game = Robolectric.buildActivity(MyNativeActivity.class).setup().get();
		assertEquals(game.getString(R.string.facebook_app_id), Session.getActiveSession().getApplicationId());
		assertTrue(Fabric.isStarted(TweetComposer.class));
	}
}
