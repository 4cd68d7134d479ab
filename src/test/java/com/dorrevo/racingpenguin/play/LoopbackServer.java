package com.dorrevo.racingpenguin.play;

import com.eldatec.libs.remoteconfig.RemoteConfigManager;
import com.eldatec.libs.remoteconfig.UpdateListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** The remote-config server for tests and the start: the JDK's HttpServer on this machine's loopback. */
public final class LoopbackServer {

    private LoopbackServer() {
    }

    /** Starts answering every request with the body as it is at that request; port 0 takes a free one. */
    public static HttpServer serve(int port, final Callable<byte[]> body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes;
                try {
                    bytes = body.call();
                } catch (Exception e) {
                    throw new IOException(e);
                }
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** Points the app's remote config, unless set already, at a loopback port nothing listens on until a test serves it. */
    public static void pointRemoteConfigAtAFreePort() throws IOException {
        if (System.getProperty("racingpenguin.remoteconfig.url") == null) {
            ServerSocket probe = new ServerSocket(0);
            System.setProperty("racingpenguin.remoteconfig.url", "http://127.0.0.1:" + probe.getLocalPort() + "/config.json");
            probe.close();
        }
    }

    /** A latch the remote config's next successful fetch counts down. */
    public static CountDownLatch fetched() {
        final CountDownLatch fetched = new CountDownLatch(1);
        RemoteConfigManager.getInstance().addListener(new UpdateListener() {
            public void onBeforeUpdate() {
            }

            public void onUpdateSuccess() {
                fetched.countDown();
            }

            public void onUpdateFailure() {
            }
        });
        return fetched;
    }
}
