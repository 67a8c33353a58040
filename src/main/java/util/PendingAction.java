/*
 * Names the Facebook action waiting for a session or permission; it is saved across recreation by
 * name.
 */
package util;

enum PendingAction {
	NONE,
	POST_LIKE,
	POST_STATUS_UPDATE
}
