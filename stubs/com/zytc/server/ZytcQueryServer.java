/*
 * Stand-in for the Zytc query server, the game's attribution backend: on 127.0.0.1, it answers
 * every GET /query?id=... with the verdict it was started with, {"non_organic":true|false}, and
 * prints each id it is asked about. Start: java -cp target/classes com.zytc.server.ZytcQueryServer PORT non-organic|organic
 */
package com.zytc.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ZytcQueryServer {
    public static HttpServer start(int port, boolean nonOrganic) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/query", exchange -> {
            String id = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("id=")) {
                    id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
                }
            }
            System.out.println("Zytc query for id " + id + ": " + (nonOrganic ? "non-organic" : "organic"));
            byte[] body = ("{\"non_organic\":" + nonOrganic + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), "non-organic".equalsIgnoreCase(args[1]));
    }
}
