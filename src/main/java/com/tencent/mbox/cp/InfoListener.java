package com.tencent.mbox.cp;

/**
 * Receives the result of every &lt;return&gt; record of an MBox response
 * (and the direct answers for actions 17/18).
 */
public interface InfoListener {
    /**
     * For actions 17 and 18 answered without a screen, id is 1 or 2 and the code is 0.
     */
    void notify(int id, ResponseInfo info);
}
