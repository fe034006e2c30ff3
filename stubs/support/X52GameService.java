// Stand-in for the X52 game plug-in's service: answers a greeting through its binder.
package support;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cyvadex.supportjar.plugin.X52ProxyService;

public class X52GameService extends X52ProxyService {

	public class GameBinder extends Binder {
		public String hello() {
			return "service bound";
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new GameBinder();
	}
}
