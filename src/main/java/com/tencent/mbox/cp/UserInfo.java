package com.tencent.mbox.cp;

/** The player's own data (&lt;struct id="7"&gt;). */
public final class UserInfo {
    /**
     * Plain holder. Numbers stay 0 and strings null until set.
     */
    public String uid, nickName, dataKey, dataValue;
    public int age, honor, level, lost, score, sex, status, win;
}
