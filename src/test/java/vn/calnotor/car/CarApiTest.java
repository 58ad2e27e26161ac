/*
 * Checks CarApi.Result against a Loopback server whose reply changes mid-test. The status and the
 * parsed body are kept for any HTTP code, and ok() is true only for the 200 answer. A body that
 * does not parse, or no server at all, gives status -1.
 */
package vn.calnotor.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarApiTest {

   @Test
   public void answersKeepTheirStatus() throws Exception {
      try (Loopback server = new Loopback(200, "{\"pollMs\":1000}")) {
         CarApi.Result r = CarApi.get("/api/car");
         assertTrue(r.ok());
         assertEquals(1000, r.body.getInt("pollMs"));

         server.answer(201, "{}");
         r = CarApi.post("/api/mqtt/start");
         assertEquals(201, r.status);
         // 201 is reported in status, yet ok() is false, so ok() is not "any 2xx" here.
         assertFalse(r.ok());

         server.answer(500, "{\"error\":\"down\"}");
         r = CarApi.get("/api/car");
         assertEquals(500, r.status);
         // An error status still comes with its parsed body.
         assertEquals("down", r.body.getString("error"));
         assertFalse(r.ok());
      }
   }

   @Test
   public void failuresGiveMinusOne() throws Exception {
      // The status is 200 but the body is not JSON, so the whole result fails as -1 with a null
      // body.
      try (Loopback server = new Loopback(200, "not json")) {
         CarApi.Result r = CarApi.get("/api/car");
         assertEquals(-1, r.status);
         assertNull(r.body);
      }
      // The try block has closed the server, so this request finds nothing listening and also
      // gives -1.
      assertEquals(-1, CarApi.get("/api/car").status);
   }
}
