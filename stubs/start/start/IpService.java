/*
 * Stand-in for the IP service at http://ip-service.example/ip.php, a server that can't be had
 * here: a small HTTP server on loopback that answers /ip.php with the caller's address as it sees
 * it. start() points the JVM's standard proxy settings (http.proxyHost, http.proxyPort) at it, so
 * Agent's URL stays as it is.
 */
package start;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class IpService {
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ip.php", exchange -> {
			byte[] answer = exchange.getRemoteAddress().getAddress().getHostAddress().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
