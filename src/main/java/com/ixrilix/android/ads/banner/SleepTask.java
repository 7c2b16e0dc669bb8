/*
 * A MaterialLoader for an AdViewController that blocks the calling thread about 100 ms, swallows
 * any interrupt and returns null.
 */
package com.ixrilix.android.ads.banner;

import com.ixrilix.android.ads.MaterialLoader;

final class SleepTask implements MaterialLoader {
	final AdViewController owner;

	SleepTask(AdViewController owner) {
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
