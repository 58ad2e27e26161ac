package vn.calnotor.car;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * A screen that redraws whenever the poller publishes a new snapshot, but only
 * while it is started.
 *
 * There is no timer of its own here: the poller owns the one cadence.
 */
abstract class CarLiveScreen extends Screen {

   protected final CarPoller poller;

   /**
    * Kept as a single instance, so removeListener removes exactly the object that addListener
    * added.
    */
   private final Runnable onChange = () -> invalidate();

   CarLiveScreen(CarContext ctx, CarPoller poller) {
      super(ctx);
      this.poller = poller;
      getLifecycle().addObserver(new DefaultLifecycleObserver() {
         @Override
         public void onStart(LifecycleOwner owner) {
            // Listening only while started means a covered screen does not rebuild templates on
            // every poll.
            poller.addListener(onChange);
         }

         @Override
         public void onStop(LifecycleOwner owner) {
            poller.removeListener(onChange);
         }
      });
   }
}
