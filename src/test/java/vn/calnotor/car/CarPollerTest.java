/*
 * Checks CarPoller's states and publishing against Loopback answers, or against no server at all.
 * Each test starts the poller on a fresh session's context and stops it afterwards. await() waits
 * for latest() to reach a state and fails if it never does.
 */
package vn.calnotor.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarPollerTest {

   private final CarPoller poller = new CarPoller(new VfCarSession().getCarContext());

   @After
   public void stop() {
      // Stopping after every test keeps a polling thread from running into the next test and its
      // port.
      poller.onStop(null);
   }

   private void await(CarSnapshot.State state) throws InterruptedException {
      // This tries up to 100 times at 50 ms, so about 5 s, before the final assert reports the
      // state actually reached.
      for (int i = 0; i < 100 && poller.latest().state != state; i++) {
         Thread.sleep(50);
      }
      assertEquals(state, poller.latest().state);
   }

   @Test
   public void answersGiveTheirStates() throws Exception {
      try (Loopback server = new Loopback(404, "{}")) {
         poller.onStart(null);
         // A 404 from the server counts as OUTDATED, not OFFLINE.
         await(CarSnapshot.State.OUTDATED);
         server.answer(200, "{\"pollMs\":1000,\"blocked\":true}");
         await(CarSnapshot.State.BLOCKED);
         server.answer(200, "{\"pollMs\":1000}");
         await(CarSnapshot.State.OK);
         // Once the server has answered, a failure is offline within the boot grace too.
         server.answer(500, "down");
         await(CarSnapshot.State.OFFLINE);
      }
   }

   @Test
   public void failuresBootUntilTheGraceEnds() throws Exception {
      poller.onStart(null);
      // With no server, failures stay BOOTING while the grace lasts. The grace ends only when the
      // main looper's clock moves 11 s, not with real time.
      Thread.sleep(500);
      assertEquals(CarSnapshot.State.BOOTING, poller.latest().state);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
      await(CarSnapshot.State.OFFLINE);
   }

   @Test
   public void onlyChangesArePublishedAtAClampedPace() throws Exception {
      AtomicInteger published = new AtomicInteger();
      // The listener counts publishes. Every poll returns the same body, so only the first change
      // from the starting state is published.
      poller.addListener(published::incrementAndGet);
      try (Loopback server = new Loopback(200, "{\"pollMs\":10}")) {
         poller.onStart(null);
         Thread.sleep(2500);
         // This runs anything the poller posted to the main looper before the count is read.
         shadowOf(Looper.getMainLooper()).idle();
         assertEquals(1, published.get());
         // pollMs 10 is clamped to 1000: about three polls, not hundreds.
         int hits = server.hits.get();
         // A range of 2 to 4 allows for timing jitter over the 2.5 s window.
         assertTrue("polls: " + hits, hits >= 2 && hits <= 4);
      }
   }
}
