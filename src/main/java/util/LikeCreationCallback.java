/*
 * Receives the like controller once it is created and, unless cancel ran first, binds it on the
 * active manager, pushes the like state to the native side and releases itself.
 */
package util;

import com.facebook.internal.LikeActionController;

class LikeCreationCallback implements LikeActionController.CreationCallback {
	final SocialShareManager owner;
	private boolean cancelled;

	LikeCreationCallback(SocialShareManager owner) {
		this.owner = owner;
		this.cancelled = false;
	}

	public void cancel() {
		this.cancelled = true;
	}

	@Override
	public void onComplete(LikeActionController controller) {
		// clearLikeState cancels this, so a controller arriving late for a previously bound object
		// is ignored.
		if (!this.cancelled) {
			SocialShareManager.activeInstance.registerLikeReceiver(controller);
			owner.notifyLikeState();
			SocialShareManager.activeInstance.likeCreationCallback = null;
		}
	}
}
