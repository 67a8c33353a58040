/*
 * Shows the user the outcome of the Facebook feed dialog as a toast. It confirms only when a post
 * id came back, stays silent on a user cancel, and reports any other error.
 */
package util;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

class FeedDialogListener implements WebDialog.OnCompleteListener {

	final FeedDialogRunnable owner;
	FeedDialogListener(FeedDialogRunnable owner) {
		this.owner = owner; 
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if (error == null) {
			// When the story is posted, confirm it to the user.
			String postId = values.getString("post_id");
			if (postId != null) {
				String msg = "You shared this post.";
				Toast.makeText(SocialShareManager.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		} else if (error instanceof FacebookOperationCanceledException) {
			// Cancelled by the user
		} else {
			// Any other error
			String msg = "Error posting to facebook.";
			Toast.makeText(SocialShareManager.activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
		// Runs on every outcome, cancel included, so a finished dialog never leaves its post
		// behind to be shown again.
		SocialShareManager.activeInstance.pendingPost = null;		
	}

}
