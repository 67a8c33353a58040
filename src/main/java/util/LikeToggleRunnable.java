/*
 * Toggles the like on the bound controller from the UI thread, with the stored activity as host.
 * Its base context is the fallback when it is only a context wrapper. With a null activity nothing
 * is toggled, and any exception is only logged.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

class LikeToggleRunnable implements Runnable {
	final SocialShareManager owner;
	LikeToggleRunnable(SocialShareManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			Activity hostActivity = null;
			if ( SocialShareManager.activity instanceof Activity ) {
				hostActivity = SocialShareManager.activity;
			} else if ( SocialShareManager.activity instanceof ContextWrapper ) {
				Context ctx = SocialShareManager.activity.getBaseContext();
				if ( ctx instanceof Activity ) {
					hostActivity = (Activity)ctx;
				}
			}
			if ( hostActivity != null ) {
				// The arguments carry the bound object id, or an empty string when none is set.
				owner.likeController.toggleLike(hostActivity, null, owner.createLikeArguments());
			}
		} catch ( Exception ex ) {
			// Any exception, including a controller cleared in the meantime, is logged.
			owner.log("FacebookLike Exception: " + ex);
		}
	}
}
