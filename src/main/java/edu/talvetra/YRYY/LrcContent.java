package edu.talvetra.YRYY;

/** One line of the lyrics: its time in ms and its text. */
public class LrcContent {
    private int lrcTime;
    private String lrcStr;

    public int getLrcTime() {
        return lrcTime;
    }

    public void setLrcTime(int lrcTime) {
        this.lrcTime = lrcTime;
    }

    public String getLrcStr() {
        return lrcStr;
    }

    public void setLrcStr(String lrcStr) {
        this.lrcStr = lrcStr;
    }
}
