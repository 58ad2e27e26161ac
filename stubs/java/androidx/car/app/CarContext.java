package androidx.car.app;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.car.app.constraints.ConstraintManager;
import androidx.car.app.model.Template;
import androidx.lifecycle.Lifecycle;

/**
 * Stand-in for the car app library's CarContext: the session's context, attached to the app's
 * context and to the host when the host binds.
 */
public class CarContext extends ContextWrapper {

   /** What the app asks of the car host. */
   public interface Host {
      /** The head unit's list limit. */
      int listLimit();

      void draw(Template template);

      void toast(CharSequence text);
   }

   Host host;
   private final ScreenManager screenManager;

   CarContext(Lifecycle sessionLifecycle) {
      super(null);
      screenManager = new ScreenManager(this, sessionLifecycle);
   }

   void attach(Context base, Host host) {
      attachBaseContext(base);
      this.host = host;
   }

   public <T> T getCarService(Class<T> service) {
      if (service == ScreenManager.class) {
         return service.cast(screenManager);
      }
      if (service == ConstraintManager.class) {
         return service.cast(new ConstraintManager(host::listLimit));
      }
      throw new IllegalArgumentException("no car service " + service.getName());
   }
}
