/*
 * Builds and shows the Facebook feed dialog for the pending post, using the active session, and is
 * posted to the UI thread by the manager. If building or showing throws, the error is logged and
 * the pending post is dropped.
 */
package util;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

class FeedDialogRunnable implements Runnable {
	final SocialShareManager owner;
	FeedDialogRunnable(SocialShareManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
			// Reads the post from activeInstance, not from owner.
			WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(SocialShareManager.activity, Session.getActiveSession(), SocialShareManager.activeInstance.pendingPost);
			WebDialog feedDialog = builder
					.setOnCompleteListener(new FeedDialogListener(this))
					.build();
			feedDialog.show();
		} catch (Exception ex) {
			owner.log("FacebookShare exception: " + ex);
			SocialShareManager.activeInstance.pendingPost = null;
		}
	}
}
