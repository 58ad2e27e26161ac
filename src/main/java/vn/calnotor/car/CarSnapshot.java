package vn.calnotor.car;

import org.json.JSONObject;

/**
 * One poll of {@code /api/car}, held as the JSON the server sent.
 *
 * Rows are read by key as two pre-formatted lines each. Holding the raw JSON
 * lets {@link #sameAs} tell a real change from an identical reading.
 */
final class CarSnapshot {

   /** Placeholder shown for a missing line. */
   static final String EMPTY = "—";

   enum State {
      /** Not answered yet — before the first poll, and while the server boots. */
      BOOTING,
      /** Latest snapshot, shown as read. */
      OK,
      /** The server stopped answering: shown as unknown, not as the last good value. */
      OFFLINE,
      /** The server reported itself as blocked. */
      BLOCKED,
      /** The server answered 404 for the car endpoint. */
      OUTDATED
   }

   final State state;

   /** The server's answer; null for the states that carry no data. */
   private final JSONObject body;

   /** Whether the server's Service was running when this snapshot was taken. */
   private final boolean serviceRunning;

   private CarSnapshot(State state, JSONObject body, boolean serviceRunning) {
      this.state = state;
      this.body = body;
      this.serviceRunning = serviceRunning;
   }

   /**
    * Carries no body, so every row line reads as the placeholder.
    */
   static CarSnapshot booting() {
      return new CarSnapshot(State.BOOTING, null, false);
   }

   static CarSnapshot of(State state, JSONObject body, boolean serviceRunning) {
      return new CarSnapshot(state, body, serviceRunning);
   }

   /**
    * The one line a degraded screen shows instead of pretending the last good
    * reading is still current.
    */
   String notice() {
      switch (state) {
         case OFFLINE:
            // The Service is up but the server has not answered.
            return serviceRunning ? "Starting up…"
                  : "Server not running — open CalnoTor on the phone";
         case BLOCKED:
            return text("notice", "Open CalnoTor on your phone");
         case OUTDATED:
            return "Update CalnoTor on the phone";
         case BOOTING:
            return "Loading…";
         default:
            // For OK, an empty string means no notice. The dashboard relies on that to keep its
            // normal first row.
            return text("notice", "");
      }
   }

   /** A row's FIRST line, or the placeholder when it is not there. */
   String primary(String array, String key) {
      return line(array, key, "primary");
   }

   String secondary(String array, String key) {
      return line(array, key, "secondary");
   }

   /**
    * The body, the array and the row may each be missing. Any gap gives the placeholder.
    */
   private String line(String array, String key, String which) {
      if (body == null) {
         return EMPTY;
      }
      JSONObject rows = body.optJSONObject(array);
      if (rows == null) {
         return EMPTY;
      }
      JSONObject row = rows.optJSONObject(key);
      if (row == null) {
         return EMPTY;
      }
      // An absent or empty line shows the placeholder dash.
      String v = row.optString(which, "");
      return v.isEmpty() ? EMPTY : v;
   }

   private String text(String key, String fallback) {
      if (body != null) {
         String v = body.optString(key, "");
         // A JSON null comes back from optString as the text "null", so it is treated like a
         // missing value.
         if (!v.isEmpty() && !"null".equals(v)) {
            return v;
         }
      }
      return fallback;
   }

   /**
    * True when nothing worth redrawing changed: same state, the same
    * serialised body and the same Service state.
    */
   boolean sameAs(CarSnapshot other) {
      // Compares serialised text. String.valueOf turns a null body into "null", so two snapshots
      // without data compare equal.
      return other != null
            && other.state == state
            && other.serviceRunning == serviceRunning
            && String.valueOf(body).equals(String.valueOf(other.body));
   }
}
