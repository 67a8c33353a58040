package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter's auth settings (no registry serves them): the app's consumer key and secret.
 */
public class TwitterAuthConfig {
	final String consumerKey;
	final String consumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}
}
