/*
 * Downloads a resource over the MIDP Connector API and returns its whole body as a byte array,
 * putting HttpRequest.serverUrl in front of any url that does not start with "http".
 */
package com.tencent.mbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** Fetches the data of an &lt;img&gt; url; a relative url is taken from the MBox server. */
public final class ResourceLoader {

    public static byte[] loadBytes(String url) throws IOException {
        if (!url.startsWith("http")) {
            url = HttpRequest.serverUrl + url;
        }
        HttpConnection connection = (HttpConnection) Connector.open(url);
        InputStream in = null;
        try {
            // Any status other than 200 ends the call with an IOException naming the code, and the
            // finally block still closes the connection.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.openInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int read;
            while ((read = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        } finally {
            // in is still null when the status check threw, so in that case only the connection is
            // closed.
            if (in != null) {
                in.close();
            }
            connection.close();
        }
    }
}
