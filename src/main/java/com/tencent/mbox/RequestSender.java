/*
 * Builds binary requests from a chosen link, queues them for a background worker, and turns the
 * worker's UTF-8 markup replies into tables for the request manager. send cancels pending work
 * when the manager's state is 1, resets the manager and hands plain http links to the platform
 * instead of the server. For other links it merges stored settings and form inputs into the link's
 * parameter table, then packs and encrypts them through encodeRequest and encodeTable. The worker
 * calls back onResponse or onError on this object, and start and stop pass through to the queue's
 * worker.
 */
package com.tencent.mbox;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;

public final class RequestSender implements ResponseHandler {
  private WorkerQueue queue;
  private ServerRequestManager resultStore;
  private MBoxContext context;

  public RequestSender(MBoxContext ctx, ServerRequestManager store) {
    resultStore = store;
    context = ctx;
    queue = new WorkerQueue(ctx, 20);
  }

  public final void start() {
    queue.startWorker();
  }

  public final void onResponse(HttpRequest req) {
    byte[] body = req.getBody();
    if (body == null) {
      return;
    }
    // parseResponse returns null when parsing fails outright, so the manager can receive null
    // here.
    Hashtable[] page = parseResponse(body);
    resultStore.dispatchResponses(page);

    resultStore.handleBatch(page);
  }

  public final void onError(HttpRequest req) {
    resultStore.showMessage(req.getError());
  }

  /**
   * Each parsed element becomes one table whose "type" key holds the element name and whose other
   * keys are its attributes, so an attribute named "type" replaces that entry. The array is
   * assigned before the loop, so an exception partway through returns it with the unfilled slots
   * left null.
   */
  private static Hashtable[] parseResponse(byte[] body) {
    Hashtable[] result = null;
    try {
      String resp = new String(body, "UTF-8");
      MarkupParser reader = new MarkupParser();
      reader.parse(resp);
      result = new Hashtable[reader.size()];

      for (int i = 0; i < result.length; i++) {
        result[i] = new Hashtable(10);
        MarkupElement q = reader.getElement(i);
        result[i].put("type", q.name);

        for (int j = 0; j < q.attributes.size(); j++) {
          MarkupAttribute a = (q.attributes.size() == 0)
              ? null : (MarkupAttribute) q.attributes.elementAt(j);
          result[i].put(a.getName(), a.getValue());
        }
      }
      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public final void send(LinkItem link, InputField[] inputs) {
    context.getMainScreen().currentLink = link;
    // The reset runs before the http check, so even links opened by the platform clear the
    // manager's state.
    if (resultStore.state == 1) {
      queue.cancel();
    }
    resultStore.reset();

    // A url starting with http goes to the MIDlet's platformRequest and no server request is
    // built.
    if (link.url != null && link.url.startsWith("http")) {
      try {
        context.midlet.platformRequest(link.url);
      } catch (ConnectionNotFoundException e) {
        e.printStackTrace();
      }
      return;
    }
    if (link.params == null) {
      link.params = new Hashtable();
    }
    int i;
    // Keys named in paramKeys take their values from the stored settings. Inputs are added
    // afterwards, so an input with the same key wins.
    if (link.paramKeys != null) {
      for (i = 0; i < link.paramKeys.length; i++) {
        link.params.put(link.paramKeys[i],
            ServerRequestManager.getString(context.settings,
                 link.paramKeys[i]));
      }
    }
    if (inputs != null) {
      for (i = 0; i < inputs.length; i++) {
        link.params.put(inputs[i].getKey(),
            inputs[i].getValue());
      }
    }
    byte[] body = encodeRequest(link);
    String url = link.url;
    // A null or blank url falls back to the path "main" after the server base.
    if ((url == null) || (url.trim().length() == 0)) {
      url = "main";
    }

    // Version 888888 picks the secure or alternate base by the static flag. Any other version uses
    // serverUrl.
    HttpRequest req = new HttpRequest((context.version == 888888) ?
        ((MBoxContext.useSecureUrl) ? (HttpRequest.secureUrl + url) :
         (HttpRequest.altUrl + url)) :
        (HttpRequest.serverUrl + url),
        body, this);

    // encodeRequest returns null when the packed size check fails, and such a request goes out as
    // GET with no body.
    if (body == null) {
      req.setMethod("GET");
    } else {
      req.setMethod("POST");
    }
    queue.enqueue(req);
  }

  public final void cancel() {
    queue.cancel();
  }

  public final void stop() {
    queue.stopWorker();
  }

  /**
   * Packs a big-endian frame between the markers 2 and 3, then encrypts the whole frame with
   * TeaCipher. Returns null for a null link, null parameters, or a size mismatch.
   */
  private byte[] encodeRequest(LinkItem link) {
    if (link == null) {
      return null;
    }

    byte[] paramBuf = encodeTable(link.params);
    if (paramBuf == null) {
      return null;
    }

    byte[] appNameBuf;
    String appName = context.appName;
    if (appName != null) {
      int length = appName.length();
      // Four bytes per char covers every branch below. For example, "aé" fills 1 + 2 = 3 bytes.
      byte[] tmp = new byte[length << 2];
      int count = 0;
      for (int i = 0; i < length; i++) {
        int c = appName.charAt(i);
        if (c < 128) {
          tmp[count++] = (byte) c;
	} else if (c < 2048) {
          tmp[count++] = (byte) (0xc0 | 0x1f & (c >> 6));
          tmp[count++] = (byte) (0x80 | 0x3f & c);
	} else if (c < 65536) {
          tmp[count++] = (byte) (0xe0 | 0xf & (c >> 12));
          tmp[count++] = (byte) (0x80 | 0x3f & (c >> 6));
          tmp[count++] = (byte) (0x80 | 0x3f & c);
	} else if (c < 2097152) {
          tmp[count++] = (byte) (0xf0 | 0x7 & (c >> 18));
          tmp[count++] = (byte) (0x80 | 0x3f & (c >> 12));
          tmp[count++] = (byte) (0x80 | 0x3f & (c >> 6));
          tmp[count++] = (byte) (0x80 | 0x3f & c);
	}
      }
      appNameBuf = new byte[count];
      for (int i = 0; i < count; i++) {
        appNameBuf[i] = tmp[i];
      }
    } else {
      appNameBuf = new byte[0];
    }

    int appNameSize = appNameBuf.length;
    // Names longer than 32 bytes are cut to their first 32 bytes.
    appNameSize = (appNameSize > 32) ? 32 : appNameSize;
    String uuid = "";
    if (context.settings.containsKey("_uuid")) {
      uuid = (String) context.settings.get("_uuid");
    }

    byte[] uuidBuf = new byte[0];
    try {
      uuidBuf = uuid.getBytes("UTF-8");
    } catch (Exception e) {
      try {
        uuidBuf = uuid.getBytes("UTF-8");
      } catch (Exception e2) {
        e2.printStackTrace();
      }
      e.printStackTrace();
    }

    // layout: start marker, total length, 100, 4, version, cpId,
    // gameId, app name, uuid, 0, op type, params, end marker
    int dataSize = 25 + appNameSize + 2 +
      uuidBuf.length + 4 + 2 + paramBuf.length + 1;
    short opType = link.type;
    // 25 counts the start marker, four-byte total, two-byte 100, four four-byte fields and the
    // name's two-byte size. For example, a 5-byte name, 36-byte uuid and 10-byte params give
    // 25+5+2+36+4+2+10+1 = 85.
    byte[] data = new byte[dataSize];
    int offset = 0;

    data[offset++] = 2;
    // The length written is the size of the whole frame, both markers included.
    offset = writeLong(data, offset, dataSize);
    offset = writeShort(data, offset, (short) 100);
    offset = writeLong(data, offset, 4L);
    offset = writeLong(data, offset, context.version);
    offset = writeLong(data, offset, context.cpId);
    offset = writeLong(data, offset, context.gameId);

    // app name and uuid are each preceded by a two-byte size
    offset = writeShort(data, offset, (short) appNameSize);
    System.arraycopy(appNameBuf, 0, data, offset, appNameSize);
    offset += appNameSize;

    offset = writeShort(data, offset, (short) uuidBuf.length);
    System.arraycopy(uuidBuf, 0, data, offset, uuidBuf.length);
    offset += uuidBuf.length;

    offset = writeLong(data, offset, 0L);
    offset = writeShort(data, offset, opType);
    System.arraycopy(paramBuf, 0, data, offset, paramBuf.length);
    offset += paramBuf.length;

    data[offset++] = 3;
    // A frame whose written length differs from dataSize is dropped, which turns the request into
    // a GET.
    if (dataSize != offset) {
      return null;
    }
    return new TeaCipher().encrypt(data, "CHANGE_ME_KEY_16".getBytes());
  }

  /**
   * Writes only the low 32 bits, most significant byte first. For example, 0x100000001 writes 00
   * 00 00 01. Returns the offset just past the four bytes.
   */
  private static int writeLong(byte[] buf, int offset, long val) {
    buf[offset++] = (byte) ((val >> 24) & 0xff);
    buf[offset++] = (byte) ((val >> 16) & 0xff);
    buf[offset++] = (byte) ((val >> 8) & 0xff);
    buf[offset++] = (byte) (val & 0xff);
    return offset;
  }

  /**
   * Writes the high byte first and returns offset + 2.
   */
  private static int writeShort(byte[] buf, int offset, short val) {
    buf[offset++] = (byte) ((val >> 8) & 0xff);
    buf[offset++] = (byte) (val & 0xff);
    return offset;
  }

  /**
   * Reads the two bytes as a signed value. For example, 0x80 0x01 gives -32767.
   */
  public static short readShort(byte[] buf, int offset) {
    return (short) (((buf[offset] & 0xff) << 8) | (buf[offset + 1] & 0xff));
  }

  /**
   * Writes a two-byte entry count, then for each entry a one-byte key length, the key, a two-byte
   * value length and the value, all in UTF-8. For example, {"a":"bc"} gives 00 01 01 61 00 02 62
   * 63. Entries follow the Hashtable's enumeration order. A null table, or any exception such as a
   * value that is not a String, yields null.
   */
  public static byte[] encodeTable(Hashtable table) {
    if (table == null) {
      return null;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int size = table.size();
    try {
      Enumeration keys = table.keys();

      byte[] countBuf = new byte[2];
      writeShort(countBuf, 0, (short) size);
      out.write(countBuf);
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        byte[] keyBuf = key.getBytes("UTF-8");
        int keySize = keyBuf.length + 1;
        byte[] valueBuf = ((String) table.get(key)).getBytes("UTF-8");
        int valueSize = valueBuf.length + 2;
        byte[] buf = new byte[keySize + valueSize];
        int count = 0;
        // Only the low byte of the key length is kept, so keys past 255 bytes store a wrapped
        // length.
        buf[count++] = (byte) (keyBuf.length & 0xff);
        System.arraycopy(keyBuf, 0, buf, count, keyBuf.length);
        count += keyBuf.length;
        writeShort(buf, count, (short) valueBuf.length);
        count += 2;
        System.arraycopy(valueBuf, 0, buf, count, valueBuf.length);
        out.write(buf);
      }
      return out.toByteArray();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
