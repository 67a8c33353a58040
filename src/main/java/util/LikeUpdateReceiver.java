package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.internal.LikeActionController;

/**
 * Receives the like controller's broadcasts: an update tells the game the state, a reset rebinds the
 * same object (the SDK drops its controllers when the session changes) and an error is logged.
 */
class LikeUpdateReceiver extends BroadcastReceiver {
	final SocialShareManager owner;
	LikeUpdateReceiver(SocialShareManager owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Comparing from the constant's side means a null action matches nothing and is ignored.
		if (LikeActionController.ACTION_LIKE_ACTION_CONTROLLER_UPDATED.equals(action)) {
			owner.notifyLikeState();
		} else if (LikeActionController.ACTION_LIKE_ACTION_CONTROLLER_DID_RESET.equals(action)) {
			// objectId is read when the reset arrives, so the object bound most recently is the
			// one rebound.
			owner.bindLikeObject(owner.objectId);
		} else if (LikeActionController.ACTION_LIKE_ACTION_CONTROLLER_DID_ERROR.equals(action)) {
			owner.log("FacebookLike error: " + intent.getExtras());
		}
	}
}
