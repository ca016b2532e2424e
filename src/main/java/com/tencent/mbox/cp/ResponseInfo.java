package com.tencent.mbox.cp;

/** Result carried by a &lt;return id code subCode msg&gt; record. */
public final class ResponseInfo {
    private int code;
    private int subCode;
    private String message;

    /**
     * Fixed after construction. message may be null, as in the direct answers for 17 and 18.
     */
    public ResponseInfo(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }
}
