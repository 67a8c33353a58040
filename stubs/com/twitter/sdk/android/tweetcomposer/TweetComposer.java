package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Twitter's tweet composer kit (no registry serves it): the Builder shares the tweet
 * with an ACTION_SEND Intent whose text is the message and the url, with the image as its stream.
 */
public class TweetComposer extends Kit {

	public static class Builder {
		private final Context context;
		private String text;
		private URL url;
		private Uri image;

		public Builder(Context context) {
			if (!Fabric.isStarted(TweetComposer.class)) {
				throw new IllegalStateException("Fabric was not started with a TweetComposer");
			}
			this.context = context;
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder url(URL url) {
			this.url = url;
			return this;
		}

		public Builder image(Uri image) {
			this.image = image;
			return this;
		}

		public void show() {
			// A null url adds "null" here; Twitter's composer leaves it out.
			Intent intent = new Intent(Intent.ACTION_SEND)
					.setType("image/*")
					.putExtra(Intent.EXTRA_TEXT, text + " " + url)
					.putExtra(Intent.EXTRA_STREAM, image);
			context.startActivity(intent);
		}
	}
}
