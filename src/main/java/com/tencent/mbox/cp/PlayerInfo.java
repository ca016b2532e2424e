package com.tencent.mbox.cp;

/** One player of the online list (&lt;struct id="9"&gt;); type comes from iType. */
public final class PlayerInfo {
    /**
     * Plain holder. Numbers stay 0 and strings null until set.
     */
    public String uid, nickName, dataKey, dataValue;
    public int age, score, sex, time, type;
}
