/*
 * Remembers where playback stopped so it can resume later. Every instance keeps sid, vodId and
 * curTime, and recordings also keep rdatetime.
 */
package israel14.androidradio.models;

import java.io.Serializable;

public class ContinueObject implements Serializable {

    public boolean isRecord;
    public String sid;
    public String vodId;
    public String curTime;
    public String rdatetime;

    public ContinueObject(String sid, String vodId, String curTime) {
        this.sid = sid;
        this.vodId = vodId;
        this.curTime = curTime;
        // Only the constructor chosen sets isRecord; this three-argument form leaves rdatetime
        // null.
        isRecord = false;
    }

    public ContinueObject(String sid, String vodId, String rdatetime, String curTime) {
        this.sid = sid;
        this.vodId = vodId;
        this.rdatetime = rdatetime;
        this.curTime = curTime;
        isRecord = true;
    }
}
