/*
 * Stand-in for an obfuscated outside class that MainActivity calls first; its code can't be had.
 * It takes the activity and does nothing else.
 */
package unnamed;

import android.app.Activity;

public class u5104 {
	public static void 三(Activity activity) {
	}
}
