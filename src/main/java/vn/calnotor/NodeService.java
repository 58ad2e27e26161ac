/*
 * Keeps LocalServer alive inside a foreground service. onCreate registers a low-importance
 * notification channel, posts the ongoing notification with startForeground, and then starts the
 * server. onDestroy clears the flag and stops the server. A static volatile flag lets other code
 * ask whether the service is up without binding to it.
 */
package vn.calnotor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

import vn.calnotor.server.LocalServer;

/**
 * The foreground service that keeps CalnoTor's own HTTP server running while it lives.
 */
public class NodeService extends Service {

   private static final String TAG = "CalnoTor";
   private static final String CHANNEL = "server";

   /**
    * The flag is volatile because it is written on the service's main thread and may be read from
    * other threads.
    */
   private static volatile boolean running;

   /** Whether the service, and with it the server, is up. */
   public static boolean isRunning() {
      return running;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // The channel must exist before startForeground posts a notification on it.
      getSystemService(NotificationManager.class).createNotificationChannel(
            new NotificationChannel(CHANNEL, "Server", NotificationManager.IMPORTANCE_LOW));
      startForeground(1, new Notification.Builder(this, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle("CalnoTor server running")
            .build());
      try {
         LocalServer.start();
      } catch (IOException e) {
         Log.w(TAG, "could not start the server: " + e.getMessage());
      }
      running = true;
   }

   @Override
   public void onDestroy() {
      running = false;
      LocalServer.stop();
      super.onDestroy();
   }

   @Override
   public IBinder onBind(Intent intent) {
      // With a null binder the service can only be started, not bound.
      return null;
   }
}
