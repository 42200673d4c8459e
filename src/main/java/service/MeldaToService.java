/*
 * Bound-only service with no behaviour of its own: onBind always returns the same HSLocalBinder,
 * whose getService gives in-process clients this instance directly.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service; clients reach the instance through HSLocalBinder.getService.
 */
public class MeldaToService extends Service {

	private final IBinder localBinder = new HSLocalBinder();

	public class HSLocalBinder extends Binder {
		public MeldaToService getService() {
			return MeldaToService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return localBinder;
	}
}
