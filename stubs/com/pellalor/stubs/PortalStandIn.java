/*
 * Stand-in for the video portal, not part of the app. The real portal checks an account's right
 * to a paid video and hands out the video's password; this plain HTTP server on 127.0.0.1 answers
 * a POST to /watchvideo.php, whose form-encoded body holds the values, only with a refusal: "0 "
 * and a message naming the account, videoID and courseID it was asked about. It never answers
 * "1 <password>" or "free".
 * Start it with: java stubs/com/pellalor/stubs/PortalStandIn.java PORT
 * and point the app at it with -Dportal.url=http://127.0.0.1:PORT/watchvideo.php
 */
package com.pellalor.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PortalStandIn {

    /** Port 0 takes a free port; the server's address tells which. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/watchvideo.php", exchange -> {
            Map<String, String> query = new HashMap<>();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : form.split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                query.put(nameAndValue[0], nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
            }
            byte[] reply = ("0 The account " + query.get("username") + " has no access to video " + query.get("videoID")
                    + " of course " + query.get("courseID") + "\n")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Portal stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/watchvideo.php");
    }
}
