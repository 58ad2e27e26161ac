package vn.calnotor.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.car.app.model.Action;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickListener;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import vn.calnotor.car.VfCarAppService;

/**
 * Stand-in for the car host (Android Auto) and its head unit, which no machine here has. Under
 * Robolectric it binds VfCarAppService as a host would, prints each template and toast as text,
 * and taps what it is told: a row's or action's title, or "back" to pop the top screen.
 */
public class CarHost implements CarContext.Host {

   /** How long the app runs after a tap before the next one: long enough for a loopback answer. */
   static final long SETTLE_MS = 1500;

   private final PrintStream out;
   private final int listLimit;
   private final Application app = RuntimeEnvironment.getApplication();
   private Session session;
   private ServiceController<? extends Service> started;
   private Template shown;
   private String text = "";

   public CarHost(PrintStream out, int listLimit) {
      this.out = out;
      this.listLimit = listLimit;
   }

   /** Binds as the named host; false when the app's validator refuses it. */
   public boolean bind(String hostName) throws ReflectiveOperationException {
      VfCarAppService service = Robolectric.buildService(VfCarAppService.class).create().get();
      if (!service.createHostValidator().isValidHost(hostName)) {
         return false;
      }
      session = service.onCreateSession();
      session.create(app, this, new Intent());
      // What the session asked for starts as Android would start it.
      Intent asked = shadowOf(app).getNextStartedService();
      if (asked != null) {
         started = Robolectric.buildService(Class.forName(asked.getComponent().getClassName())
               .asSubclass(Service.class), asked).create().startCommand(0, 1);
      }
      move(Lifecycle.State.STARTED);
      run(SETTLE_MS);
      return true;
   }

   /** One command: "back", or the title of a row or action on the screen shown. */
   public void command(String line) {
      if (line.trim().equals("back")) {
         session.getCarContext().getCarService(ScreenManager.class).pop();
      } else {
         OnClickListener tap = find(line.trim());
         if (tap == null) {
            out.println("nothing to tap: " + line);
            return;
         }
         tap.onClick();
      }
      run(SETTLE_MS);
   }

   /** Lets the app run: real time passes for its threads, and the main looper's clock with it. */
   public void run(long ms) {
      for (long left = ms; left > 0; left -= 20) {
         try {
            Thread.sleep(20);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
         }
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      }
   }

   /** Stops the session, then the services the run started. */
   public void stop() {
      move(Lifecycle.State.CREATED);
      if (started != null) {
         started.destroy();
      }
   }

   /** The text of the template shown last. */
   public String screen() {
      return text;
   }

   private void move(Lifecycle.State state) {
      ((LifecycleRegistry) session.getLifecycle()).setCurrentState(state);
   }

   private OnClickListener find(String title) {
      if (shown instanceof ListTemplate) {
         ListTemplate list = (ListTemplate) shown;
         if (list.getSingleList() != null) {
            for (Row row : list.getSingleList().getItems()) {
               if (title.contentEquals(row.getTitle()) && row.getOnClickListener() != null) {
                  return row.getOnClickListener();
               }
            }
         }
         if (list.getActionStrip() != null) {
            for (Action action : list.getActionStrip().getActions()) {
               if (title.contentEquals(action.getTitle())) {
                  return action.getOnClickListener();
               }
            }
         }
      }
      return null;
   }

   @Override
   public int listLimit() {
      return listLimit;
   }

   @Override
   public void draw(Template template) {
      StringBuilder sb = new StringBuilder();
      if (template instanceof MessageTemplate) {
         MessageTemplate m = (MessageTemplate) template;
         sb.append("== ").append(m.getTitle()).append("\n   ").append(m.getMessage()).append('\n');
      } else {
         ListTemplate list = (ListTemplate) template;
         sb.append("== ").append(list.getTitle()).append(list.isLoading() ? " (loading)" : "")
               .append('\n');
         if (list.getSingleList() != null) {
            for (Row row : list.getSingleList().getItems()) {
               sb.append(row.getOnClickListener() != null ? " > " : "   ").append(row.getTitle());
               for (CharSequence line : row.getTexts()) {
                  sb.append(" | ").append(line);
               }
               sb.append('\n');
            }
         }
         if (list.getActionStrip() != null) {
            for (Action action : list.getActionStrip().getActions()) {
               sb.append(" [").append(action.getTitle()).append("]\n");
            }
         }
      }
      shown = template;
      text = sb.toString();
      out.print(text);
   }

   @Override
   public void toast(CharSequence message) {
      out.println("toast: " + message);
   }

   /**
    * The start: binds as the host named by the system property car.host, with the list limit
    * car.limit (6), and takes one command a line on standard input until it ends.
    */
   public static void main(String[] args) {
      Result result = JUnitCore.runClasses(Run.class);
      for (Failure failure : result.getFailures()) {
         System.err.println(failure.getMessage());
      }
      System.exit(result.wasSuccessful() ? 0 : 1);
   }

   /** Runs the start inside Robolectric. */
   @RunWith(RobolectricTestRunner.class)
   public static class Run {

      @Test
      public void run() throws Exception {
         CarHost host = new CarHost(System.out, Integer.getInteger("car.limit", 6));
         String name = System.getProperty("car.host", "com.google.android.projection.gearhead");
         assertTrue("host " + name + " may not bind", host.bind(name));
         BlockingQueue<String> lines = new LinkedBlockingQueue<>();
         Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
               for (String line; (line = in.readLine()) != null; ) {
                  lines.add(line);
               }
            } catch (IOException ignored) {
               // the end of input, as far as the host is concerned
            }
            lines.add("\0");
         });
         reader.setDaemon(true);
         reader.start();
         for (String line; !(line = next(host, lines)).equals("\0"); ) {
            if (!line.trim().isEmpty()) {
               host.command(line);
            }
         }
         host.stop();
      }

      /** Waits for the next line while the app keeps running, so that its redraws show. */
      private static String next(CarHost host, BlockingQueue<String> lines) {
         String line;
         while ((line = lines.poll()) == null) {
            host.run(50);
         }
         return line;
      }
   }
}
