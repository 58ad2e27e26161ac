/*
 * Shows four vehicle status rows, each built from two lines that the latest snapshot holds under
 * "status". CarLiveScreen redraws the screen whenever the poller publishes a new snapshot. None of
 * the rows can be tapped. With no body, for example while booting or offline, every line shows the
 * placeholder dash.
 */
package vn.calnotor.car;

import androidx.car.app.CarContext;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

/**
 * The detail screen: Doors / Windows / Ignition / Handbrake on one page.
 *
 * It shows the server's pre-formatted lines as they are, never re-derived from
 * raw fields.
 */
public class CarStatusScreen extends CarLiveScreen {

   private static final String[] TITLES = {"Doors", "Windows", "Ignition & Gear",
         "Handbrake & Camp"};
   /**
    * KEYS matches TITLES index for index, so reordering one array means reordering the other.
    */
   private static final String[] KEYS = {"doors", "windows", "ignitionGear", "handbrakeCamp"};

   CarStatusScreen(CarContext ctx, CarPoller poller) {
      super(ctx, poller);
   }

   @Override
   public Template onGetTemplate() {
      CarSnapshot snap = poller.latest();
      // The poller's limit is at least 2, so with a limit of 3 only the first three rows show and
      // "Handbrake & Camp" is dropped.
      int shown = Math.min(TITLES.length, poller.listLimit());
      ItemList.Builder list = new ItemList.Builder();
      for (int i = 0; i < shown; i++) {
         Row.Builder row = new Row.Builder()
               .setTitle(TITLES[i])
               .addText(snap.primary("status", KEYS[i]))
               .addText(snap.secondary("status", KEYS[i]));
         list.addItem(row.build());
      }
      return new ListTemplate.Builder()
            .setSingleList(list.build())
            .setTitle("Vehicle")
            .setHeaderAction(Action.BACK)
            .build();
   }
}
