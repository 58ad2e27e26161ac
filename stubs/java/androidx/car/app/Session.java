package androidx.car.app;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Stand-in for the car app library's Session. The host moves its lifecycle (a LifecycleRegistry)
 * and the top screen follows it.
 */
public abstract class Session implements LifecycleOwner {

   private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
   private final CarContext carContext = new CarContext(lifecycle);

   public abstract Screen onCreateScreen(Intent intent);

   public final CarContext getCarContext() {
      return carContext;
   }

   @Override
   public Lifecycle getLifecycle() {
      return lifecycle;
   }

   /** The host has bound: the session gets its context, is created and makes its first screen. */
   public final void create(Context base, CarContext.Host host, Intent intent) {
      carContext.attach(base, host);
      lifecycle.setCurrentState(Lifecycle.State.CREATED);
      carContext.getCarService(ScreenManager.class).push(onCreateScreen(intent));
   }
}
