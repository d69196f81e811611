package com.WellaVik.mVaccine.b2b2c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class HttpRequestThreadTest {

    @Test
    public void postsTheJsonAndKeepsTheServersAnswer() throws Exception {
        final String[] received = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", exchange -> {
            received[0] = exchange.getRequestMethod();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            received[1] = body.toString("UTF-8");
            byte[] answer = "{\"code\":\"200\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
            HttpRequestThread request = new HttpRequestThread(url, "{\"a\":1}");
            request.start();
            request.join();

            assertEquals("POST", received[0]);
            assertEquals("{\"a\":1}", received[1]);
            assertEquals("200", request.getResponse().getString("code"));

            HttpRequestThread failed = new HttpRequestThread(url.replace("/report", "/missing"), "{}");
            failed.start();
            failed.join();
            assertNull(failed.getResponse());
        } finally {
            server.stop(0);
        }
    }
}
