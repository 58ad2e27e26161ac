/*
 * Checks CarSnapshot without Android: which notice each state gives, the placeholder for missing
 * lines, and sameAs.
 */
package vn.calnotor.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.calnotor.car.CarSnapshot.State.BLOCKED;
import static vn.calnotor.car.CarSnapshot.State.OFFLINE;
import static vn.calnotor.car.CarSnapshot.State.OK;
import static vn.calnotor.car.CarSnapshot.State.OUTDATED;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class CarSnapshotTest {

   private static CarSnapshot of(CarSnapshot.State state, String json) throws JSONException {
      return CarSnapshot.of(state, json == null ? null : new JSONObject(json), true);
   }

   @Test
   public void noticeFollowsTheState() throws JSONException {
      assertEquals("Starting up…", of(OFFLINE, null).notice());
      // With false, the same OFFLINE state gives the server-not-running text instead of "Starting
      // up…".
      assertEquals("Server not running — open CalnoTor on the phone",
            CarSnapshot.of(OFFLINE, null, false).notice());
      assertEquals("Car asleep", of(BLOCKED, "{\"notice\":\"Car asleep\"}").notice());
      // A JSON null notice falls back to BLOCKED's default text, just as a missing one would.
      assertEquals("Open CalnoTor on your phone", of(BLOCKED, "{\"notice\":null}").notice());
      assertEquals("Update CalnoTor on the phone", of(OUTDATED, null).notice());
      assertEquals("Loading…", CarSnapshot.booting().notice());
      assertEquals("Low battery", of(OK, "{\"notice\":\"Low battery\"}").notice());
      // OK with no notice gives an empty string, not a placeholder.
      assertEquals("", of(OK, "{}").notice());
   }

   @Test
   public void missingOrEmptyLinesShowThePlaceholder() throws JSONException {
      // An empty string counts as missing. A missing row ("mqtt") and a missing group ("status")
      // give EMPTY too.
      CarSnapshot snap = of(OK, "{\"rows\":{\"power\":{\"primary\":\"78%\",\"secondary\":\"\"}}}");
      assertEquals("78%", snap.primary("rows", "power"));
      assertEquals(CarSnapshot.EMPTY, snap.secondary("rows", "power"));
      assertEquals(CarSnapshot.EMPTY, snap.primary("rows", "mqtt"));
      assertEquals(CarSnapshot.EMPTY, snap.primary("status", "doors"));
   }

   @Test
   public void sameAsComparesStateAndBody() throws JSONException {
      assertTrue(CarSnapshot.booting().sameAs(CarSnapshot.booting()));
      assertTrue(of(OK, "{\"a\":1}").sameAs(of(OK, "{\"a\":1}")));
      assertFalse(of(OK, "{\"a\":1}").sameAs(of(OK, "{\"a\":2}")));
      assertFalse(of(OK, "{}").sameAs(of(BLOCKED, "{}")));
      // Comparing with null gives false rather than throwing.
      assertFalse(CarSnapshot.booting().sameAs(null));
   }
}
