/*
 * Follows the app's server from car session to service. Creating a VfCarSession asks Android to
 * start NodeService. The test then starts the service under Robolectric and checks the flag, the
 * notification, and a real /api/car answer. It also checks that ensureServerRunning asks for
 * nothing more while the service runs, and that everything ends with destroy.
 */
package vn.calnotor.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import vn.calnotor.NodeService;
import vn.calnotor.host.CarHost;

@RunWith(RobolectricTestRunner.class)
public class NodeServiceTest {

   @Test
   public void theSessionStartsTheServersService() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      VfCarSession session = new VfCarSession();
      session.create(app, new CarHost(System.out, 6), new Intent());
      // Robolectric records started services instead of running them. getNextStartedService takes
      // the recorded intent off the queue.
      Intent asked = shadowOf(app).getNextStartedService();
      assertEquals(NodeService.class.getName(), asked.getComponent().getClassName());
      // The service has only been asked for, not created, so the flag is still false.
      assertFalse(NodeService.isRunning());

      ServiceController<NodeService> service =
            Robolectric.buildService(NodeService.class, asked).create();
      try {
         assertTrue(NodeService.isRunning());
         assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
         CarApi.Result r = CarApi.get("/api/car");
         assertEquals("Battery 78%", r.body.getJSONObject("rows").getJSONObject("power")
               .getString("primary"));
         // Running already: nothing more is asked for.
         new CarPoller(session.getCarContext()).ensureServerRunning();
         // The queue is empty, so the poller asked for no second start.
         assertNull(shadowOf(app).getNextStartedService());
      } finally {
         // The service is destroyed in finally, so the server stops and the port is freed even
         // when an assert fails.
         service.destroy();
      }
      assertFalse(NodeService.isRunning());
      // The server stopped with the service, so the request fails as -1.
      assertEquals(-1, CarApi.get("/api/car").status);
   }
}
