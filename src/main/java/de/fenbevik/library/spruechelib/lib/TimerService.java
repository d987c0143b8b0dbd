/*
 * A started service that marks AppState active on every start command and inactive when destroyed;
 * it refuses binding.
 */
package de.fenbevik.library.spruechelib.lib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by Main; AppState is active while it runs.
 */
public class TimerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppState.getInstance().active = true;
        // Asks the system to restart the service if it is killed, which sets the flag again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AppState.getInstance().active = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
