// Stand-in for the X52 game plug-in's first screen: a text view that binds the plug-in's service
// through the host (ServiceHelper) and shows what the service answered.
package support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;

import com.cyvadex.supportjar.ServiceHelper;
import com.cyvadex.supportjar.proxy.X52PluginActivity;

public class X52GameActivity extends X52PluginActivity {

	private TextView text;
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			text.setText("X52 game plug-in: " + ((X52GameService.GameBinder) service).hello());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			text.setText("X52 game plug-in: service gone");
		}
	};

	@Override
	public void IOnCreate(Bundle savedInstanceState) {
		super.IOnCreate(savedInstanceState);
		text = new TextView(that);
		text.setText("X52 game plug-in");
		setContentView(text);
		Intent service = new Intent();
		service.setClassName(that, X52GameService.class.getName());
		ServiceHelper.ins().bindService(service, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void IOnDestroy() {
		ServiceHelper.ins().unbindService(connection);
		super.IOnDestroy();
	}
}
