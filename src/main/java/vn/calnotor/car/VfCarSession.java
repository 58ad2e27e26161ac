package vn.calnotor.car;

import android.content.Intent;

import androidx.car.app.Screen;
import androidx.car.app.Session;

/**
 * One per Android Auto connection.
 *
 * Holds the {@link CarPoller} for the lifetime of the Session; the poller
 * follows the Session's lifecycle, so stopping the Session stops the polling.
 */
public class VfCarSession extends Session {

   @Override
   public Screen onCreateScreen(Intent intent) {
      // One poller per Session. The dashboard hands it to every screen pushed from here.
      CarPoller poller = new CarPoller(getCarContext());
      // Requested before polling starts. The boot grace period covers the time the server needs to
      // answer.
      poller.ensureServerRunning();
      // Register the poller before the first screen is built.
      getLifecycle().addObserver(poller);
      return new CarDashboardScreen(getCarContext(), poller);
   }
}
