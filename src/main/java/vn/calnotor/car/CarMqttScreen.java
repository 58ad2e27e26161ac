package vn.calnotor.car;

import androidx.car.app.CarContext;
import androidx.car.app.CarToast;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

/**
 * MQTT: the current connection state, plus Register (refresh AWS IoT
 * credentials), Start and Stop actions.
 *
 * Every action re-reads the snapshot afterwards instead of using the POST's
 * response.
 */
public class CarMqttScreen extends CarLiveScreen {

   /**
    * TITLES, SUBTITLES and PATHS are parallel by index. Index 0 is the read-only connection row,
    * and its empty path is never posted.
    */
   private static final String[] TITLES = {"Connection", "Register", "Start", "Stop"};
   private static final String[] SUBTITLES = {"", "Refresh AWS IoT credentials",
         "Begin listening", "Disconnect"};
   private static final String[] PATHS = {
      "", "/api/mqtt/register", "/api/mqtt/start", "/api/mqtt/stop"};

   CarMqttScreen(CarContext ctx, CarPoller poller) {
      super(ctx, poller);
   }

   @Override
   public Template onGetTemplate() {
      CarSnapshot snap = poller.latest();
      // With a limit of 2, only Connection and Register are shown.
      int shown = Math.min(TITLES.length, poller.listLimit());
      ItemList.Builder list = new ItemList.Builder();
      for (int i = 0; i < shown; i++) {
         Row.Builder row = new Row.Builder().setTitle(TITLES[i]);
         if (i == 0) {
            row.addText(snap.primary("rows", "mqtt"));
            row.addText(snap.secondary("rows", "mqtt"));
         } else {
            row.addText(SUBTITLES[i]);
            final String path = PATHS[i];
            final String label = TITLES[i];
            // Toast the action's name, then run it on the poller's thread.
            row.setOnClickListener(() -> {
               CarToast.makeText(getCarContext(), label + "…",
                     CarToast.LENGTH_SHORT).show();
               // The toast is the only acknowledgement. The new state appears through the next
               // redraw. If polling is stopped, the action is silently dropped.
               poller.action(path);
            });
         }
         list.addItem(row.build());
      }
      return new ListTemplate.Builder()
            .setSingleList(list.build())
            .setTitle("MQTT")
            .setHeaderAction(Action.BACK)
            .build();
   }
}
