/*
 * A MaterialLoader that waits about 100 ms and yields null; an interrupt ends the wait early and
 * is ignored.
 */
package com.ixrilix.android.ads.banner;

import com.ixrilix.android.ads.MaterialLoader;

final class DelayTask implements MaterialLoader {
	final VideoAdManager owner;

	DelayTask(VideoAdManager owner) {
		this.owner = owner;
	}

	@Override
	public final Object load() {
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
		}
		return null;
	}
}
