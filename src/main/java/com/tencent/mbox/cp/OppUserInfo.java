package com.tencent.mbox.cp;

/** The opponent's data (&lt;struct id="8"&gt; or "10"). */
public final class OppUserInfo {
    /**
     * Plain holder. Numbers stay 0 and strings null until set.
     */
    public String uid, nickName, dataKey, dataValue;
    public int age, level, score, sex;
}
