package vn.calnotor.car;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.car.app.CarContext;
import androidx.car.app.constraints.ConstraintManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import vn.calnotor.NodeService;

/**
 * The single polling loop, shared by every car screen.
 *
 * One poller serves the whole session, so opening or closing screens never
 * starts a second cadence. It polls only between the session's onStart and
 * onStop.
 */
final class CarPoller implements DefaultLifecycleObserver {

   private static final String TAG = "CalnoTor";

   /**
    * The server's pollMs is clamped to 1000..30000 ms. For example, 500 gives 1000, 60000 gives
    * 30000, and a missing value gives 2000.
    */
   private static final long DEFAULT_PERIOD_MS = 2000;
   private static final long MIN_PERIOD_MS = 1000;
   private static final long MAX_PERIOD_MS = 30000;

   /**
    * How long "loading" is allowed to last before an unanswered server is
    * called offline.
    */
   private static final long BOOT_GRACE_MS = 10000;

   private final CarContext ctx;

   /** How many rows a list on THIS head unit can hold. */
   private final int listLimit;

   /**
    * Listeners call invalidate, which has to run on the main thread.
    */
   private final Handler main = new Handler(Looper.getMainLooper());

   /**
    * Listeners are added and removed on the main thread while a posted loop iterates them.
    * Copy-on-write iteration sees a fixed copy.
    */
   private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

   /**
    * Written by the poll thread and read by the screens on the main thread.
    */
   private volatile CarSnapshot latest = CarSnapshot.booting();
   private volatile ScheduledExecutorService pool;

   /** Poll period, taken from the server's "pollMs" and clamped. */
   private volatile long periodMs = DEFAULT_PERIOD_MS;
   private volatile long startedAt = 0;
   private volatile boolean everAnswered = false;

   CarPoller(CarContext ctx) {
      this.ctx = ctx;
      int limit;
      try {
         limit = ctx.getCarService(ConstraintManager.class)
               .getContentLimit(ConstraintManager.CONTENT_LIMIT_TYPE_LIST);
      } catch (Exception e) {
         Log.w(TAG, "could not read the list content limit: " + e.getMessage());
         limit = 6;
      }
      Log.i(TAG, "car list content limit: " + limit);
      // Never fewer than 2 rows. A reported limit of 0 or 1 becomes 2, and an unreadable limit
      // gives 6.
      listLimit = Math.max(2, limit);
   }

   int listLimit() {
      return listLimit;
   }

   CarSnapshot latest() {
      return latest;
   }

   void addListener(Runnable r) {
      listeners.add(r);
   }

   void removeListener(Runnable r) {
      listeners.remove(r);
   }

   @Override
   public void onStart(LifecycleOwner owner) {
      startedAt = SystemClock.elapsedRealtime();
      // A fresh executor for every start. The thread is a daemon, so it does not keep the process
      // alive.
      pool = Executors.newSingleThreadScheduledExecutor(r -> {
         Thread t = new Thread(r, "car-poll");
         t.setDaemon(true);
         return t;
      });
      ScheduledExecutorService self = pool;
      if (self != null) {
         // The first tick runs at once. Each tick carries its own executor, so a loop left over
         // from an earlier start can tell it is stale.
         self.execute(() -> tick(self));
      }
   }

   @Override
   public void onStop(LifecycleOwner owner) {
      ScheduledExecutorService p = pool;
      pool = null;
      if (p != null) {
         // shutdownNow drops the queued next tick and interrupts a request in flight.
         p.shutdownNow();
      }
   }

   /** Runs work on the poller's thread, same thread as the loop itself. */
   void submit(Runnable r) {
      ScheduledExecutorService p = pool;
      if (p == null) {
         return;
      }
      try {
         p.execute(r);
      } catch (RejectedExecutionException ignored) {
         // onStop raced this action: the session is already gone.
      }
   }

   private void tick(ScheduledExecutorService self) {
      // Stops a loop whose executor has been replaced or cleared by onStop.
      if (pool != self) {
         return;
      }
      publish(fetch());
      // Checked again because onStop can happen during the network call.
      if (pool != self) {
         return;
      }
      try {
         // Fixed delay: the next tick is measured from the end of this fetch, using the period
         // just read.
         self.schedule(() -> tick(self), periodMs, TimeUnit.MILLISECONDS);
      } catch (RejectedExecutionException ignored) {
         // onStop raced this action: the session is already gone.
      }
   }

   /**
    * Drops duplicates, fires the listeners on the UI thread.
    *
    * Every invalidate rebuilds the template and sends it to the head unit, so
    * nothing reaches the screens unless it differs from the last snapshot.
    */
   private void publish(CarSnapshot next) {
      if (next.sameAs(latest)) {
         return;
      }
      // Set before posting. When the listeners run, they read latest(), which may already be
      // newer.
      latest = next;
      main.post(() -> {
         for (Runnable r : listeners) {
            r.run();
         }
      });
   }

   private CarSnapshot fetch() {
      CarApi.Result r = CarApi.get("/api/car");

      // Checked before ok(): any 404, whatever its body, counts as the server having answered.
      if (r.status == 404) {
         // The server has no car endpoint: report it as outdated.
         everAnswered = true;
         return CarSnapshot.of(CarSnapshot.State.OUTDATED, null, NodeService.isRunning());
      }

      if (!r.ok()) {
         // Until the server has answered once, failures within the grace period
         // still count as booting rather than offline.
         if (!everAnswered && SystemClock.elapsedRealtime() - startedAt < BOOT_GRACE_MS) {
            // For example, a failure 4 s after onStart still shows BOOTING, and one at 12 s shows
            // OFFLINE. After any answer, failures go straight to OFFLINE.
            return CarSnapshot.booting();
         }
         return CarSnapshot.of(CarSnapshot.State.OFFLINE, null, NodeService.isRunning());
      }

      everAnswered = true;
      JSONObject body = r.body;
      long asked = body.optLong("pollMs", DEFAULT_PERIOD_MS);
      // Clamped before use, so a bad server value cannot stall the loop or make it spin.
      periodMs = Math.max(MIN_PERIOD_MS, Math.min(MAX_PERIOD_MS, asked));
      CarSnapshot.State state = body.optBoolean("blocked", false)
         ? CarSnapshot.State.BLOCKED : CarSnapshot.State.OK;
      return CarSnapshot.of(state, body, true);
   }

   /** Starts the server's foreground service from the car Session if it is not running. */
   void ensureServerRunning() {
      if (NodeService.isRunning()) {
         return;
      }
      try {
         ctx.startForegroundService(new Intent(ctx, NodeService.class));
      } catch (Exception e) {
         Log.w(TAG, "could not start the server from the car: " + e.getMessage());
      }
   }

   /**
    * Runs one MQTT action and then re-reads the snapshot; the POST's own
    * response is ignored.
    */
   void action(String path) {
      submit(() -> {
         // A failed POST is not reported. The re-read shows whatever state the server is now in.
         CarApi.post(path);
         publish(fetch());
      });
   }
}
