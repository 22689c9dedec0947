/*
 * Serializable holder for one notification row, filled by FetchNotificationTask.addToDb from a
 * fetched item. The flags and timestamps are kept as the strings read with getString.
 */
package com.synenix.notifications;

import java.io.Serializable;

/**
 * One notification; serverId is the server's id, noti_json its notification_text. received_timestamp
 * and drawerType are only set from a fetched item, never stored.
 */
public class NotificationEntity implements Serializable {
    /**
     * Not set by addToDb.
     */
    public int noti_id;
    public int serverId;
    public String noti_json;
    public String type;
    public String read_flag;
    public String read_timestamp;
    public String show_flag;
    /**
     * Holds Constants.SYNCED or Constants.NOT_IN_SYNC, as chosen in addToDb from read_flag.
     */
    public String syncStatus;
    public String received_timestamp;
    public String drawerType;

    @Override
    public String toString() {
        // received_timestamp is not part of this text.
        return "noti_id =" + noti_id + " serverId =" + serverId + " type =" + type + " read_flag =" + read_flag
                + " read_timestamp =" + read_timestamp + " show_flag =" + show_flag + " syncStatus =" + syncStatus
                + " drawerType =" + drawerType + " noti_json =" + noti_json;
    }
}
