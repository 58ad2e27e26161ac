/*
 * Runs a JDK HttpServer on the loopback address at port 35487. It answers every path with the
 * status and body last set by answer(), counting each request in hits. Closing it stops the server
 * at once.
 */
package vn.calnotor.car;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** A server on CarApi's loopback port that answers what the test last set. */
final class Loopback implements AutoCloseable {

   final AtomicInteger hits = new AtomicInteger();
   private final HttpServer server;
   /**
    * These are volatile because the server's handler thread reads what the test thread sets.
    */
   private volatile int status;
   private volatile String body;

   Loopback(int status, String body) throws IOException {
      // The reply is set before the server starts, so the first request already has an answer.
      answer(status, body);
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 35487), 0);
      server.createContext("/", ex -> {
         hits.incrementAndGet();
         byte[] b = this.body.getBytes(StandardCharsets.UTF_8);
         // The length is the UTF-8 byte count, not the string's character count.
         ex.sendResponseHeaders(this.status, b.length);
         try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
         }
      });
      server.start();
   }

   void answer(int status, String body) {
      this.status = status;
      this.body = body;
   }

   @Override
   public void close() {
      // A delay of 0 stops the server without waiting for open exchanges, so the port is free for
      // the next test.
      server.stop(0);
   }
}
