/*
 * Forwards every Facebook session status change to the owning manager, which then runs or drops
 * its queued action.
 */
package util;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback {
	final SocialShareManager owner;
	SessionStatusCallback(SocialShareManager owner) {
		this.owner = owner;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		owner.onSessionStateChanged(session, state, exception);
	}
}
