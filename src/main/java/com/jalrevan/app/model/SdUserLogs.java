package com.jalrevan.app.model;

import java.util.List;

/**
 * Payload of getUserLog: a page of account log entries.
 */
public class SdUserLogs {

    private List<SdUserLog> sdUserLog;

    public List<SdUserLog> getSdUserLog() {
        return sdUserLog;
    }
}
