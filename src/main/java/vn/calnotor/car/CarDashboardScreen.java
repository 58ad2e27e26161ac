package vn.calnotor.car;

import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

/**
 * The main car screen: one two-line row per dashboard section.
 *
 * Tapping Vehicle pushes the status detail screen; MQTT pushes the MQTT menu;
 * the last two rows open today's trips and charging sessions. Power is
 * display-only.
 */
public class CarDashboardScreen extends CarLiveScreen {

   /**
    * TITLES and KEYS are parallel arrays. Index i is also the row number that open() switches on
    * and the check for row 1, so a reorder must update both.
    */
   private static final String[] TITLES = {
      "MQTT", "Power", "Vehicle", "Trips today", "Charging today"
   };
   private static final String[] KEYS = {
      "mqtt", "power", "vehicle", "trips", "charging"};

   private static final String TITLE = "CalnoTor";

   CarDashboardScreen(CarContext ctx, CarPoller poller) {
      super(ctx, poller);
   }

   @Override
   public Template onGetTemplate() {
      // Read once, so every row of this template comes from the same snapshot.
      CarSnapshot snap = poller.latest();

      // Blocked shows only its notice; booting shows a loading list.
      if (snap.state == CarSnapshot.State.BLOCKED) {
         // A MessageTemplate has no rows, so nothing can be tapped while blocked.
         return new MessageTemplate.Builder(snap.notice())
               .setTitle(TITLE)
               .setHeaderAction(Action.APP_ICON)
               .build();
      }
      if (snap.state == CarSnapshot.State.BOOTING) {
         return new ListTemplate.Builder()
               .setLoading(true)
               .setTitle(TITLE)
               .setHeaderAction(Action.APP_ICON)
               .build();
      }

      final String notice = snap.notice();
      // Rows beyond the head unit's limit are dropped. At the minimum limit of 2, only MQTT and
      // Power remain.
      int shown = Math.min(TITLES.length, poller.listLimit());
      ItemList.Builder list = new ItemList.Builder();
      for (int i = 0; i < shown; i++) {
         // A final copy of the index, for the click lambda.
         final int row = i;
         Row.Builder r = new Row.Builder().setTitle(TITLES[i]);
         r.addText(snap.primary("rows", KEYS[i]));
         // A non-empty notice replaces the first row's secondary line.
         boolean degraded = !notice.isEmpty();
         r.addText(i == 0 && degraded ? notice
            : snap.secondary("rows", KEYS[row]));
         // Row 1 is Power, which opens nothing.
         if (i != 1) {
            // A row without an OnClickListener is not tappable at all.
            r.setOnClickListener(() -> open(row));
         }
         list.addItem(r.build());
      }
      return new ListTemplate.Builder()
            .setSingleList(list.build())
            .setTitle(TITLE)
            .setHeaderAction(Action.APP_ICON)
            .build();
   }

   private void open(int row) {
      switch (row) {
         case 0:
            getScreenManager().push(new CarMqttScreen(getCarContext(), poller));
            return;
         case 2:
            getScreenManager().push(new CarStatusScreen(getCarContext(), poller));
            return;
         case 3:
            getScreenManager().push(new CarDayScreen(getCarContext(), poller,
                  "Trips today", "/api/car/trips"));
            return;
         case 4:
            getScreenManager().push(new CarDayScreen(getCarContext(), poller,
                  "Charging today", "/api/car/charging"));
            return;
         // Row 1 (Power) has no listener, so it never reaches this switch.
         default:
      }
   }
}
