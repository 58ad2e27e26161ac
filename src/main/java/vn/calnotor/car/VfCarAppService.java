package vn.calnotor.car;

import androidx.car.app.CarAppService;
import androidx.car.app.R;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

/**
 * Entry point the Android Auto launcher looks for.
 */
public class VfCarAppService extends CarAppService {

   @Override
   public HostValidator createHostValidator() {
      // Only hosts in the library's sample allowlist may bind.
      return new HostValidator.Builder(getApplicationContext())
            .addAllowedHosts(R.array.hosts_allowlist_sample)
            .build();
   }

   /**
    * Each Android Auto connection gets a new Session, and with it its own poller.
    */
   @Override
   public Session onCreateSession() {
      return new VfCarSession();
   }
}
