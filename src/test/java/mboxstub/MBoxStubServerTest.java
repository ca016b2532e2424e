package mboxstub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import com.tencent.mbox.TeaCipher;

/** The stand-in reads what the game's client encrypts, for every padding, and refuses what it cannot read. */
public class MBoxStubServerTest {
    @Test
    public void readsTheClientsCipherAndRejectsAnUndecryptableRequest() throws Exception {
        for (int n = 0; n < 24; n++) {
            byte[] plain = new byte[n];
            for (int i = 0; i < n; i++) {
                plain[i] = (byte) (i * 37 + n);
            }
            assertArrayEquals("length " + n, plain, TeaDecipher.decrypt(new TeaCipher().encrypt(plain, MBoxRequest.KEY), MBoxRequest.KEY));
        }
        try {
            TeaDecipher.decrypt(new TeaCipher().encrypt(new byte[20], "another 16b key!".getBytes()), MBoxRequest.KEY);
            fail("read with the wrong key");
        } catch (IOException expected) {
            // the zero tail does not come out
        }

        MBoxStubServer stub = MBoxStubServer.start(0, null);
        try {
            assertEquals(400, post(stub, "scoreTop.m", "not encrypted at all".getBytes()));
            assertEquals(400, post(stub, "invoke/uploadData.m", new TeaCipher().encrypt("no request frame".getBytes(), MBoxRequest.KEY)));
            assertEquals(0, stub.scores().size());
        } finally {
            stub.stop();
        }
    }

    private static int post(MBoxStubServer stub, String page, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + stub.port() + MBoxStubServer.PREFIX + page).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(body);
        out.close();
        int code = connection.getResponseCode();
        connection.disconnect();
        return code;
    }
}
