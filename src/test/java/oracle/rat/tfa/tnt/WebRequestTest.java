/*
 * Starts a JDK HttpServer on an ephemeral loopback port and checks that WebRequest returns the
 * response body for a GET, a form POST and a UTF-8 body. The root handler echoes the method, URI
 * and request body, so each expected string shows exactly what the client sent.
 */
package oracle.rat.tfa.tnt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class WebRequestTest {

    @Test
    void getAndPostReturnTheResponseBody() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String sent = new String(exchange.getRequestBody().readAllBytes());
            // trim drops the trailing space left when a GET sends no body.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + sent).trim().getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/city", exchange -> {
            // The body holds a non-ASCII character and declares its charset, so decoding it any
            // other way would fail the equality below.
            byte[] body = "Z\u00fcrich".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("GET /status?host=web1", new WebRequest().getResponse(new GetMethod(base + "/status?host=web1")));
            PostMethod post = new PostMethod(base + "/submit");
            post.addParameter("user", "pat");
            assertEquals("POST /submit user=pat", new WebRequest().getResponse(post));
            assertEquals("Z\u00fcrich", new WebRequest().getResponse(new GetMethod(base + "/city")));
        } finally {
            // A delay of 0 stops the server at once.
            server.stop(0);
        }
    }
}
