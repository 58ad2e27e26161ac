package vn.calnotor.car;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One loopback round trip to CalnoTor's own HTTP server.
 *
 * Every figure the car screens show is fetched from here. A transport or parse
 * failure comes back as status -1 with no body.
 */
final class CarApi {

   private static final String TAG = "CalnoTor";
   /**
    * Plain HTTP to the loopback address only. Paths are appended as they are, so each must start
    * with "/".
    */
   private static final String BASE = "http://127.0.0.1:35487";
   /**
    * A request fails to -1 after 1.5 s without a connection, or after 2 s of silence on any one
    * read.
    */
   private static final int CONNECT_MS = 1500;
   private static final int READ_MS = 2000;

   private CarApi() {}

   /** A completed request. {@code body} is null on any transport or parse failure. */
   static final class Result {

      /** The HTTP status, or -1 when the request never got an answer. */
      final int status;
      final JSONObject body;

      Result(int status, JSONObject body) {
         this.status = status;
         this.body = body;
      }

      /**
       * Only a 200 with a parsed body counts. Any other status, including other 2xx codes, is not
       * ok.
       */
      boolean ok() {
         return status == 200 && body != null;
      }
   }

   static Result get(String path) {
      return request("GET", path);
   }

   static Result post(String path) {
      return request("POST", path);
   }

   private static Result request(String method, String path) {
      HttpURLConnection conn = null;
      try {
         conn = (HttpURLConnection) new URL(BASE + path).openConnection();
         conn.setRequestMethod(method);
         conn.setConnectTimeout(CONNECT_MS);
         conn.setReadTimeout(READ_MS);
         conn.setRequestProperty("Accept", "application/json");
         if ("POST".equals(method)) {
            conn.setDoOutput(true);
            // A POST with no payload: a fixed length of 0 sends an empty body with a zero
            // Content-Length.
            conn.setFixedLengthStreamingMode(0);
         }
         int status = conn.getResponseCode();
         // Error responses are read from the error stream and parsed as JSON too.
         InputStream in = status >= 400 ? conn.getErrorStream()
               : conn.getInputStream();
         // The error stream can be null when the server sent no body. The status is kept, but ok()
         // stays false.
         if (in == null) {
            return new Result(status, null);
         }
         StringBuilder sb = new StringBuilder();
         try (BufferedReader r = new BufferedReader(
               new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            // readLine drops the line breaks. That does not change the parsed JSON.
            while ((line = r.readLine()) != null) {
               sb.append(line);
            }
         }
         // An empty or non-object body throws here, so the caller sees -1 instead of the HTTP
         // status.
         return new Result(status, new JSONObject(sb.toString()));
      } catch (IOException | JSONException e) {
         Log.d(TAG, "car api " + method + " " + path + ": " + e.getMessage());
         return new Result(-1, null);
      } finally {
         if (conn != null) {
            // This runs on every path, including the early return and the -1 failures.
            conn.disconnect();
         }
      }
   }
}
