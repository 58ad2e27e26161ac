/*
 * Shows the rows from one server path as a list, each row read from the "title", "primary" and
 * "secondary" fields. refresh() marks the screen as loading, then runs a GET on the poller's
 * thread. When the GET finishes it stores the answer in data, clears loading and asks the main
 * thread to redraw. onGetTemplate() then draws a spinner, a single message row, or the rows up to
 * the head unit's list limit.
 */
package vn.calnotor.car;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Today's trips or today's charging sessions, fetched from the given path on the
 * poller's thread when the screen first starts and again on Refresh.
 */
public class CarDayScreen extends Screen {

   private final CarPoller poller;
   private final String title;
   private final String path;

   /**
    * Both fields are written on the poller's thread and read on the main thread, so they are
    * volatile.
    */
   private volatile JSONObject data;
   private volatile boolean loading = true;

   CarDayScreen(CarContext ctx, CarPoller poller, String title, String path) {
      super(ctx);
      this.poller = poller;
      this.title = title;
      this.path = path;
      getLifecycle().addObserver(new DefaultLifecycleObserver() {
         @Override
         public void onStart(LifecycleOwner owner) {
            // Returning to a screen that already has data does not fetch again; a failed fetch
            // leaves data null, so the next start retries.
            if (data == null) {
               refresh();
            }
         }
      });
   }

   private void refresh() {
      // The loading state is shown only when there is nothing to show yet, so a Refresh keeps the
      // old rows on screen until the new answer arrives.
      if (data == null) {
         loading = true;
         invalidate();
      }
      poller.submit(() -> {
         CarApi.Result r = CarApi.get(path);
         // A failed refresh clears data, so rows loaded earlier are replaced by the "Could not
         // read the day" row.
         data = r.ok() ? r.body : null;
         loading = false;
         // invalidate is handed to the main executor rather than called from the poller's thread.
         getCarContext().getMainExecutor().execute(this::invalidate);
      });
   }

   @Override
   public Template onGetTemplate() {
      ActionStrip strip = new ActionStrip.Builder()
            .addAction(new Action.Builder()
                  .setTitle("Refresh")
                  .setOnClickListener(this::refresh)
                  .build())
            .build();

      if (loading) {
         return new ListTemplate.Builder()
               .setLoading(true)
               .setTitle(title)
               .setHeaderAction(Action.BACK)
               .setActionStrip(strip)
               .build();
      }

      ItemList.Builder list = new ItemList.Builder();
      JSONArray rows = data == null ? null : data.optJSONArray("rows");
      int shown = poller.listLimit();
      if (rows == null || rows.length() == 0) {
         // With no data the read failed; with "found" true but no rows, the day exists but is
         // empty; otherwise there is no log for today.
         String message = data == null ? "Could not read the day"
             : (data.optBoolean("found", false) ? "Nothing recorded today"
                : "No log for today");
         list.addItem(new Row.Builder().setTitle(message).build());
      } else {
         // Skipped non-object entries still use up an index, so with a limit of 6 and one bad
         // entry among the first six, only five rows show.
         for (int i = 0; i < rows.length() && i < shown; i++) {
            JSONObject r = rows.optJSONObject(i);
            if (r == null) {
               continue;
            }
            Row.Builder row = new Row.Builder()
                  .setTitle(r.optString("title", CarSnapshot.EMPTY));
            row.addText(r.optString("primary", CarSnapshot.EMPTY));
            row.addText(r.optString("secondary", CarSnapshot.EMPTY));
            list.addItem(row.build());
         }
      }
      return new ListTemplate.Builder()
            .setSingleList(list.build())
            .setTitle(title)
            .setHeaderAction(Action.BACK)
            .setActionStrip(strip)
            .build();
   }
}
