// Stand-in for the Wi-Fi SDK's manager base class: a manager is created once and given the
// context in onCreate.
package pelmelix.commonWifi.creator;

import android.content.Context;

public abstract class BaseManagerC {
	public abstract void onCreate(Context context);

	/** 1: one per process, 2: one per SDK instance */
	public abstract int getSingletonType();
}
