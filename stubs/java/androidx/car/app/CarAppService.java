package androidx.car.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.car.app.validation.HostValidator;

/**
 * Stand-in for the car app library's CarAppService. The host stand-in checks its validator and
 * asks it for a session itself, so it hands out no binder.
 */
public abstract class CarAppService extends Service {

   public abstract HostValidator createHostValidator();

   public abstract Session onCreateSession();

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }
}
