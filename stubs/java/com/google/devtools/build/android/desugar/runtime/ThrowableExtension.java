// Stand-in for the desugaring runtime (not served by any registry under this name).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}
