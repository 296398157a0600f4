package com.dorrevik.data.to;

/**
 * A win of the user: time in ms, subject, and status NOT_SEND, NEED_ADDRESS, HAS_SEND or
 * SEND_FAILURE.
 */
public class LotteryHistoryItemTO {
    long id;
    long time;
    String subject;
    String status;

    public final long getId() {
        return id;
    }

    public final long getTime() {
        return time;
    }

    public final String getSubject() {
        return subject;
    }

    public final String getStatus() {
        return status;
    }
}
