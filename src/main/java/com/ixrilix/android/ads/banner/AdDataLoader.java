/*
 * Holds a growable text buffer and a finished flag for an AdViewController; setText swaps the
 * whole buffer, and the flag only ever goes from false to true.
 */
package com.ixrilix.android.ads.banner;

final class AdDataLoader {
	private StringBuffer text;
	private boolean finished;
	final AdViewController owner;

	AdDataLoader(AdViewController owner) {
		this.owner = owner;
		this.text = new StringBuffer();
		this.finished = false;
	}

	public final StringBuffer getText() {
		return text;
	}

	public final void setText(StringBuffer text) {
		this.text = text;
	}

	public final boolean isFinished() {
		return finished;
	}

	public final void markFinished() {
		finished = true;
	}
}
