/*
 * An ActiveAndroid table for single chat messages, keyed by a unique message key. The two parties
 * are stored as references to DBUserData rows, userData for the message's own user and targetData
 * for the other side. status, sendStatus and messageType hold the integer codes defined below.
 * DBManager counts status 0 as unread and writes 1 when a conversation is opened. isSystem defers
 * to the userData row.
 */
package com.briririx.takeauto.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "DBMsgDetails")
public class DBMsgDetails extends Model {

    @Column(name = "key", unique = true)
    public String key;

    @Column(name = "status")
    public int status;

    @Column(name = "sendStatus")
    public int sendStatus;

    @Column(name = "messageType")
    public int messageType;

    @Column(name = "content")
    public String content;

    @Column(name = "userData")
    public DBUserData userData;

    @Column(name = "targetData")
    public DBUserData targetData;

    @Column(name = "timeLength")
    public int timeLength;

    @Column(name = "docUrl")
    public String docUrl;

    @Column(name="msgData")
    public byte[] msgData;

    @Column(name = "createTime")
    public Date createTime;

    @Column(name = "operTime")
    public Date operTime;

    @Column(name = "data")
    public String data;

    /**
     * DBManager queries and updates use these raw values, 0 for unread and 1 for read, so changing
     * them breaks the unread counts.
     */
    public static final int STATUS_UNREAD = 0;
    public static final int STATUS_READ = 1;

    public static final int MESSAGETYPE_TEXT = 1;
    public static final int MESSAGETYPE_VOICE = 2;
    public static final int MESSAGETYPE_IMAGE = 3;
    public static final int MESSAGETYPE_COMPANY_ADDPEOPLE = 13;
    public static final int MESSAGETYPE_AUTO = 61;
    public static final int MESSAGETYPE_AGENT_MODIFY = 71;

    public static final int MESSAGETYPE_AUTO_AGENTED = 91;

    /**
     * Stored in sendStatus, separate from the read flag in status.
     */
    public static final int SENDSTATUS_SUCCESS = 0;
    public static final int SENDSTATUS_INPROGRESS = 1;
    public static final int SENDSTATUS_FAIL = 2;

    /**
     * A message with no userData row is never treated as system.
     */
    public boolean isSystem() {
        if(userData != null) {
            return userData.isSystem();
        } else {
            return false;
        }
    }
}
