package com.eltator.gamesdk.example.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/*
 * Test routing only (java.protocol.handler.pkgs in surefire's argLine): the update server's stand-in has no
 * certificate for service.example, so the tests and the example send the SDK's https:// requests as http://
 * to the JVM's HTTP proxy, which is the stand-in.
 */
public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }
}
