/*
 * Starts an HTTP server on a free local port as soon as it is built, and url() gives the address
 * to post to. One handler takes every path and records each request as its path, a space and its
 * UTF-8 body. It answers each request with whatever nStatus and cReply hold at that moment, so a
 * test can change them between posts. close() stops the server at once.
 */
package com.brariza.support.puapp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a server on this machine that records each post ("path body") and answers with
 * the status and reply set. cContentType keeps the last post's Content-Type header.
 */
public class PostServer implements AutoCloseable {
    public final List<String> aPosts = new ArrayList<>();
    public int nStatus = 200;
    public String cReply = "";
    public String cContentType;
    private final HttpServer oServer;

    public PostServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() then reads back from the bound
        // address.
        oServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        oServer.createContext("/", oExchange -> {
            cContentType = oExchange.getRequestHeaders().getFirst("Content-Type");
            aPosts.add(oExchange.getRequestURI().getPath() + " "
                    + new String(oExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] aReply = cReply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body when cReply is empty, whereas 0 would announce a
            // chunked body.
            oExchange.sendResponseHeaders(nStatus, aReply.length == 0 ? -1 : aReply.length);
            oExchange.getResponseBody().write(aReply);
            oExchange.close();
        });
        oServer.start();
    }

    public String url() {
        return "http://localhost:" + oServer.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        oServer.stop(0);
    }
}
