/*
 * Drives the app's car screens through CarHost and compares the text it prints. Each test may copy
 * the sample JSON into a temp file, with edits, and point the system property calnotor.data at it.
 * It then binds, taps titles with command() and reads screen(). Rows drawn with " > " carry a
 * click listener, and rows drawn with three spaces do not.
 */
package vn.calnotor.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.calnotor.host.CarHost;

/** The car screens as the host stand-in drives them, fed by the server stand-in's data file. */
@RunWith(RobolectricTestRunner.class)
public class CarHostTest {

   /**
    * A host name the app's validator accepts, as onlyAllowedHostsBind shows.
    */
   private static final String HOST = "com.google.android.projection.gearhead";
   private static final String SAMPLE = "stubs/car-data.json";

   private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
   private File data;
   private CarHost host;

   /** The sample data file with each pair of texts replaced. */
   private void data(String... replace) throws Exception {
      // The sample is read afresh on every call, so edits from earlier calls do not pile up.
      // Arguments come in (from, to) pairs, and an odd count would index past the end of the
      // array.
      String json = new String(Files.readAllBytes(Paths.get(SAMPLE)), StandardCharsets.UTF_8);
      for (int i = 0; i < replace.length; i += 2) {
         json = json.replace(replace[i], replace[i + 1]);
      }
      // The temp file and the property are set up once per test. Later calls rewrite the same
      // path, so the running app sees new content without a new path.
      if (data == null) {
         data = File.createTempFile("car", ".json");
         System.setProperty("calnotor.data", data.getPath());
      }
      Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
   }

   private CarHost bind(int listLimit) throws Exception {
      // The PrintStream flushes on every write, so toasts are in printed as soon as they are
      // shown.
      host = new CarHost(new PrintStream(printed, true, "UTF-8"), listLimit);
      assertTrue(host.bind(HOST));
      return host;
   }

   @After
   public void stop() {
      // Stopping the host destroys the services it started. Clearing the property and deleting the
      // file keep the next test from seeing this test's data.
      if (host != null) {
         host.stop();
      }
      System.clearProperty("calnotor.data");
      if (data != null) {
         data.delete();
      }
   }

   @Test
   public void onlyAllowedHostsBind() throws Exception {
      // A refused host returns false before any session or service is created.
      assertFalse(new CarHost(System.out, 6).bind("com.example.other"));
      assertTrue(bind(6).screen().startsWith("== CalnoTor\n"));
   }

   @Test
   public void dashboardShowsTheRowsUpToTheLimit() throws Exception {
      // The sample's empty notice becomes "Car asleep", which appears as the MQTT row's second
      // text.
      data("\"notice\": \"\"", "\"notice\": \"Car asleep\"");
      assertEquals("== CalnoTor\n"
            + " > MQTT | Connected | Car asleep\n"
            + "   Power | Battery 78% | Range 312 km\n"
            + " > Vehicle | Locked | Parked\n"
            + " > Trips today | 2 trips | 31 km\n"
            + " > Charging today | No sessions | Last charged yesterday\n", bind(6).screen());
      // The first host is stopped before rebinding, because bind(2) replaces the field and a
      // second live session would keep its services running.
      host.stop();
      assertEquals("== CalnoTor\n"
            + " > MQTT | Connected | Car asleep\n"
            + "   Power | Battery 78% | Range 312 km\n", bind(2).screen());
   }

   @Test
   public void blockedShowsOnlyTheNotice() throws Exception {
      // When blocked is true the app draws a message template, just the title and the notice, with
      // no rows.
      data("\"blocked\": false", "\"blocked\": true", "\"notice\": \"\"", "\"notice\": \"Car asleep\"");
      assertEquals("== CalnoTor\n   Car asleep\n", bind(6).screen());
   }

   @Test
   public void vehicleOpensTheStatusRows() throws Exception {
      // Tapping the Vehicle row pushes a screen whose status rows have no listener. "back" pops it
      // and redraws the root.
      bind(6).command("Vehicle");
      assertEquals("== Vehicle\n"
            + "   Doors | All closed | Locked\n"
            + "   Windows | All closed | Sunroof closed\n"
            + "   Ignition & Gear | Off | P\n"
            + "   Handbrake & Camp | Handbrake on | Camp mode off\n", host.screen());
      host.command("back");
      assertTrue(host.screen().startsWith("== CalnoTor\n"));
   }

   @Test
   public void mqttStartToastsPostsAndRereads() throws Exception {
      bind(6).command("MQTT");
      host.command("Start");
      // The toast is printed at the tap. The screen text below comes from the redraw after the app
      // re-reads, within SETTLE_MS.
      assertTrue(printed.toString("UTF-8").contains("toast: Start…\n"));
      assertTrue(host.screen().contains("   Connection | Listening | After start\n"));
   }

   @Test
   public void dayScreensTellTheirCases() throws Exception {
      // With no pairs, the unedited sample is written, so the property exists and can be edited
      // later in the test.
      data();
      bind(6).command("Trips today");
      assertEquals("== Trips today\n"
            + "   07:55 Home to Office | 17 km, 26 min | 2.6 kWh\n"
            + "   12:10 Office to Lunch | 14 km, 21 min | 2.1 kWh\n"
            + " [Refresh]\n", host.screen());
      // The key "trips" is renamed and an empty trips list is added, which gives the empty-day
      // text.
      data("\"trips\": [", "\"trips\": [], \"none\": [");
      host.command("Refresh");
      assertTrue(host.screen().contains("   Nothing recorded today\n"));
      // Starting again from the sample undoes the trips edit. Only "days" is renamed here, which
      // gives the no-log text.
      data("\"days\"", "\"none\"");
      host.command("Refresh");
      assertTrue(host.screen().contains("   No log for today\n"));
      // The property now points to a file that does not exist, so the read fails.
      System.setProperty("calnotor.data", data.getPath() + ".missing");
      host.command("Refresh");
      assertTrue(host.screen().contains("   Could not read the day\n"));
   }

   @Test
   public void aChangedAnswerRedrawsTheStartedScreen() throws Exception {
      data();
      bind(6);
      data("Battery 78%", "Battery 55%");
      // The edit is made after bind. 4.5 s of real time and of main-looper time lets at least one
      // poll see the change and redraw.
      host.run(4500);
      assertTrue(host.screen().contains("   Power | Battery 55% | Range 312 km\n"));
   }
}
