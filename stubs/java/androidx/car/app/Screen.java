package androidx.car.app;

import androidx.car.app.model.Template;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/** Stand-in for the car app library's Screen: one page of the car app, with its own lifecycle. */
public abstract class Screen implements LifecycleOwner {

   private final CarContext carContext;
   private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

   protected Screen(CarContext carContext) {
      this.carContext = carContext;
   }

   public abstract Template onGetTemplate();

   public final CarContext getCarContext() {
      return carContext;
   }

   public final ScreenManager getScreenManager() {
      return carContext.getCarService(ScreenManager.class);
   }

   @Override
   public final Lifecycle getLifecycle() {
      return lifecycle;
   }

   /** Asks the host for a new template, when this screen is the top one. */
   public final void invalidate() {
      if (getScreenManager().getTop() == this) {
         getScreenManager().draw();
      }
   }

   void setState(Lifecycle.State state) {
      lifecycle.setCurrentState(state);
   }
}
