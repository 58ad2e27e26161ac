/*
 * A loopback HTTP server answers JSON: start and stop guard one static server, handle picks a
 * route from method plus path, and answers, 404 and 500 errors included, go out as JSON bodies.
 * The three MQTT posts overwrite the shared state that the car route merges in, and start clears
 * it.
 */
package vn.calnotor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's own HTTP server, which is not in this repository. It answers on
 * 127.0.0.1:35487 from a JSON data file, read afresh on each request: the system property
 * {@code calnotor.data}, by default {@code stubs/car-data.json}. The MQTT actions change a state
 * of its own, which {@code /api/car} then reports in {@code rows.mqtt}.
 */
public final class LocalServer {

   private static HttpServer server;
   private static volatile JSONObject mqtt;

   private LocalServer() {}

   public static synchronized void start() throws IOException {
      if (server != null) {
         return;
      }
      mqtt = null;
      server = HttpServer.create(
            new InetSocketAddress(InetAddress.getLoopbackAddress(), 35487), 0);
      server.createContext("/", LocalServer::handle);
      server.start();
   }

   public static synchronized void stop() {
      if (server != null) {
         server.stop(0);
         server = null;
      }
   }

   private static void handle(HttpExchange ex) throws IOException {
      String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
      int status = 200;
      JSONObject answer;
      try {
         switch (route) {
            case "GET /api/car":
               answer = read();
               if (mqtt != null) {
                  JSONObject rows = answer.optJSONObject("rows");
                  answer.put("rows", (rows == null ? new JSONObject() : rows).put("mqtt", mqtt));
               }
               break;
            case "GET /api/car/trips":
            case "GET /api/car/charging":
               answer = day(read().optJSONObject("days"), route.substring(route.lastIndexOf('/') + 1));
               break;
            case "POST /api/mqtt/register":
               answer = mqtt("Credentials refreshed", "register");
               break;
            case "POST /api/mqtt/start":
               answer = mqtt("Listening", "start");
               break;
            case "POST /api/mqtt/stop":
               answer = mqtt("Disconnected", "stop");
               break;
            default:
               status = 404;
               answer = new JSONObject().put("error", "no route " + route);
         }
      } catch (IOException | JSONException e) {
         status = 500;
         answer = new JSONObject(Collections.singletonMap("error", String.valueOf(e.getMessage())));
      }
      byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json");
      ex.sendResponseHeaders(status, body.length);
      try (OutputStream out = ex.getResponseBody()) {
         out.write(body);
      }
   }

   private static JSONObject read() throws IOException, JSONException {
      return new JSONObject(new String(Files.readAllBytes(Paths.get(
            System.getProperty("calnotor.data", "stubs/car-data.json"))), StandardCharsets.UTF_8));
   }

   /** A day's log: found when the file has one under this name, with its rows. */
   private static JSONObject day(JSONObject days, String name) throws JSONException {
      JSONArray rows = days == null ? null : days.optJSONArray(name);
      return new JSONObject().put("found", rows != null)
            .put("rows", rows == null ? new JSONArray() : rows);
   }

   private static JSONObject mqtt(String state, String action) throws JSONException {
      mqtt = new JSONObject().put("primary", state).put("secondary", "After " + action);
      return new JSONObject().put("ok", true).put("mqtt", state);
   }
}
