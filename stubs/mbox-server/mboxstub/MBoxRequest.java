/*
 * STAND-IN for Tencent's MBox server (the real server is not available).
 * Part of a small local test server; it is not Tencent code and not part of the game.
 *
 * MBoxRequest: one decrypted, parsed client request (layout written by
 * com.tencent.mbox.RequestSender.encodeRequest, encrypted with TeaCipher).
 */
package mboxstub;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MBoxRequest {
    /** Key bytes of RequestSender. */
    public static final byte[] KEY = "CHANGE_ME_KEY_16".getBytes();

    public int version;
    /** the two id words the game passes to MBoxClient (152 and 127) */
    public int cpId, gameId;
    public String appName;
    public String uuid;
    public int opType;
    public final Map<String, String> params = new LinkedHashMap<String, String>();

    public String param(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /** Decrypts and parses a request body; throws IOException when either step fails. */
    public static MBoxRequest decode(byte[] body) throws IOException {
        return parse(TeaDecipher.decrypt(body, KEY));
    }

    /**
     * Plaintext layout (big-endian): 0x02, u32 total length, u16 100, u32 4, u32 version,
     * u32 cpId, u32 gameId, u16+appName, u16+uuid, u32 0, u16 opType,
     * u16 count + count x (u8 keyLen, key, u16 valLen, value), 0x03.
     */
    public static MBoxRequest parse(byte[] plain) throws IOException {
        if (plain.length < 32 || plain[0] != 2 || plain[plain.length - 1] != 3) {
            throw new IOException("bad request frame");
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain, 1, plain.length - 1));
        if (in.readInt() != plain.length) {
            throw new IOException("bad request length");
        }
        if (in.readShort() != 100 || in.readInt() != 4) {
            throw new IOException("bad request header");
        }
        MBoxRequest request = new MBoxRequest();
        request.version = in.readInt();
        request.cpId = in.readInt();
        request.gameId = in.readInt();
        request.appName = readString(in, in.readUnsignedShort());
        request.uuid = readString(in, in.readUnsignedShort());
        in.readInt();
        request.opType = in.readUnsignedShort();
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            String key = readString(in, in.readUnsignedByte());
            request.params.put(key, readString(in, in.readUnsignedShort()));
        }
        if (in.available() != 1) {
            throw new IOException("bad request parameters");
        }
        return request;
    }

    private static String readString(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
