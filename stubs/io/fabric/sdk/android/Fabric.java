package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (no registry serves it): with() starts the kits it is given and keeps them,
 * so a kit can check that it was started.
 */
public class Fabric {
	private static Kit[] kits = new Kit[0];

	public static void with(Context context, Kit... kits) {
		// Kits are only kept, not initialized, unlike Fabric.
		Fabric.kits = kits.clone();
	}

	public static boolean isStarted(Class<? extends Kit> kitClass) {
		for (Kit kit : kits) {
			if (kitClass.isInstance(kit)) return true;
		}
		return false;
	}
}
