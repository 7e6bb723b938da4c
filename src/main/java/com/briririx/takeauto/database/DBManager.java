/*
 * Static helpers over ActiveAndroid for local chat storage and for a recent car-type list. Users
 * are DBUserData rows looked up by key. Each message is a DBMsgDetails row that references two
 * users. Each conversation is a DBMsgList row per (userData, targetData) pair that points at its
 * latest message and caches an unread count. saveMsgDetails is the main write path: it creates or
 * fills both user rows, creates or updates the message, then creates or updates the conversation
 * and recomputes its unread count through getUnReadMsgCount. updateMessageCountIsZero, reached
 * through setMsgListRead, marks messages read and clears that count.
 */
package com.briririx.takeauto.database;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.briririx.takeauto.bean.BeanChatMsgDetail;
import com.briririx.takeauto.bean.BeanUserEO;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    /**
     * Reuses the row with the same key, or makes a new one, so the unique key column is never
     * duplicated. It then overwrites names, image, sex and company from the bean, null values
     * included. It returns what save() returns for the row.
     */
    public static long saveUserData(BeanUserEO beanUser) {
        DBUserData dbUser = (DBUserData) new Select().from(DBUserData.class).where("key = ?", beanUser.getKey()).executeSingle();
        if(dbUser == null) {
            dbUser = new DBUserData();
            dbUser.key = beanUser.getKey();
        }
        dbUser.cnName = beanUser.getCnName();
        dbUser.enName = beanUser.getEnName();
        dbUser.imgUrl = beanUser.getImgUrl();
        dbUser.sex = beanUser.getSex();
        dbUser.companyShow = beanUser.getCompanyShow();
        long newId = dbUser.save();
        return newId;
    }

    /**
     * Returns null when no stored user has this key.
     */
    public static DBUserData getUserData(String userKey) {
        return (DBUserData) new Select().from(DBUserData.class)
                .where("key = ?", userKey)
                .executeSingle();
    }

    /**
     * Lists every conversation owned by userKey, with the newest latest message first. The inner
     * joins drop any conversation whose message or owner row is missing.
     */
    public static List<DBMsgList> getMsgList(String userKey) {
        List<DBMsgList> list;
        From from = new Select().from(DBMsgList.class).as("msgList")
                .innerJoin(DBMsgDetails.class)
                .as("msgDetail") .on("msgList.msgDetails == msgDetail.ID")
                .innerJoin(DBUserData.class)
                .as("userData").on("msgList.userData == userData.ID")
                .where("userData.key = ?", userKey)
                .orderBy("msgDetail.createTime desc");
        list = from.execute();

        return list;
    }

    /**
     * The (userData, targetData) unique group allows at most one match, and the result is null
     * when the pair has no conversation.
     */
    public static DBMsgList getMsgList(String userKey, String targetKey) {
        From from = new Select().from(DBMsgList.class).as("msg")
                .innerJoin(DBUserData.class).as("user").on("msg.userData = user.Id")
                .innerJoin(DBUserData.class).as("sender").on("msg.targetData = sender.Id")
                .where("user.key = ? And sender.key = ?", userKey, targetKey);
        DBMsgList msgDetils = (DBMsgList)from.executeSingle();
        return msgDetils;
    }

    /**
     * Collects messages in both directions between the two users, with no ordering clause. The
     * result is an empty list when targetKey has no user row.
     */
    public static List<DBMsgDetails> getMsgDetails(String userKey, String targetKey) {
        DBUserData userData = getUserData(userKey);
        DBUserData targetData = getUserData(targetKey);
        List<DBMsgDetails> re;

        if(targetData == null) {
            re = new ArrayList<>();
        } else {
            From from = new Select().from(DBMsgDetails.class).as("msg") .where("(userData = ? And targetData = ?) Or (userData = ? And targetData = ?)", userData.getId(), targetData.getId(), targetData.getId(), userData.getId());
            re = from.execute();
        }

        return re;
    }

    /**
     * Finds the message by its unique key, or returns null.
     */
    public static DBMsgDetails getMsgDetails(String msgKey) {
        From from = new Select().from(DBMsgDetails.class).where("key = ?", msgKey);
        DBMsgDetails msgDetils = (DBMsgDetails) from.executeSingle();
        return msgDetils;
    }

    /**
     * Adds up the cached unread counts of the user's conversations, shows the total and hides the
     * view at zero. For example, counts 2, 0 and 3 give "5" and a visible view. It touches the
     * TextView, so it must run where view updates are allowed.
     */
    public static void getMsgCenterCount(String userKey, TextView textViewCount) {
        From from = new Select().from(DBMsgList.class).as("msg")
                .innerJoin(DBUserData.class).as("user").on("msg.userData = user.Id")
                .innerJoin(DBUserData.class).as("sender").on("msg.targetData = sender.Id")
                .where("user.key = ?", userKey);
        List<DBMsgList> msgList = from.execute();
        long unReadCount = 0;

        // Only positive counts are added, so a negative stored count cannot lower the total.
        for(DBMsgList ml:msgList) {
            if(ml.unReadCount > 0) {
                unReadCount += ml.unReadCount;
            }
        }

        textViewCount.setText("" + unReadCount);
        textViewCount.setVisibility(unReadCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Gives the same sum as getMsgCenterCount but returns it instead of showing it.
     */
    public static long getMsgCount(String userKey) {
        From from = new Select().from(DBMsgList.class).as("msg")
                .innerJoin(DBUserData.class).as("user").on("msg.userData = user.Id")
                .innerJoin(DBUserData.class).as("sender").on("msg.targetData = sender.Id")
                .where("user.key = ?", userKey);
        List<DBMsgList> msgList = from.execute();
        long unReadCount = 0;

        for(DBMsgList ml:msgList) {
            if(ml.unReadCount > 0) {
                unReadCount += ml.unReadCount;
            }
        }

        return unReadCount;
    }

    /**
     * Computes exactly what getMsgCount computes.
     */
    public static long getMsgUnReadCount(String userKey) {
        From from = new Select().from(DBMsgList.class).as("msg")
                .innerJoin(DBUserData.class).as("user").on("msg.userData = user.Id")
                .innerJoin(DBUserData.class).as("sender").on("msg.targetData = sender.Id")
                .where("user.key = ?", userKey);
        List<DBMsgList> msgList = from.execute();
        long unReadCount = 0;

        for(DBMsgList ml:msgList) {
            if(ml.unReadCount > 0) {
                unReadCount += ml.unReadCount;
            }
        }

        return unReadCount;
    }

    /**
     * The bindings cross the parameters: the query counts rows with status 0 whose userData key is
     * targetKey and whose targetData key is userKey.
     */
    public static int getUnReadMsgCount(String userKey, String targetKey) {
        From from = new Select().from(DBMsgDetails.class).as("msg")
                .innerJoin(DBUserData.class).as("user").on("msg.userData = user.Id")
                .innerJoin(DBUserData.class).as("sender").on("msg.targetData = sender.Id")
                .where("(user.key = ? And sender.key = ? And msg.status = 0)", targetKey, userKey);
        List<DBMsgDetails> msgDetails = from.execute();
        return msgDetails.size();
    }

    /**
     * Synchronized on the class, so two saves cannot both find a user, message or conversation
     * missing and both create it.
     */
    public static synchronized DBMsgDetails saveMsgDetails(String userKey, BeanChatMsgDetail msgChat) {
        boolean isSystem = false;
        // A message to oneself is only logged, and processing goes on.
        if(msgChat.getUserKey().equals(msgChat.getTargetKey())) {
            Log.e("DB Error", "User Sender Is same!");
        }

        // True when the message's own user is the local user. In that case the counterpart is the
        // message's target; otherwise it is the message's user.
        boolean isUser_ID = msgChat.getUserKey().equals(userKey);
        DBMsgDetails newMsg = getMsgDetails(msgChat.getKey());

        // isSystem is set only when the message key is new, and the return value at the end
        // depends on it.
        if(newMsg == null) {
            isSystem = true;
            newMsg = new DBMsgDetails();
            newMsg.key = msgChat.getKey();
        }

        DBUserData user_Data = getUserData(msgChat.getUserKey());
        DBUserData sender_Data = getUserData(msgChat.getTargetKey());

        // An unknown user is created from the display fields carried in the message.
        if(user_Data == null) {
            user_Data = new DBUserData();
            user_Data.key = msgChat.getUserKey();
            user_Data.cnName = msgChat.getUserShow();
            user_Data.imgUrl = msgChat.getUserImgUrl();
            user_Data.companyShow = msgChat.getUserCompanyShow();
            user_Data.save();
        }

        // An existing row only gets a name or image when its own is empty, so stored values are
        // not overwritten.
        if(TextUtils.isEmpty(user_Data.cnName)) {
            user_Data.cnName = msgChat.getUserShow();
            user_Data.save();
        }

        if(TextUtils.isEmpty(user_Data.imgUrl)) {
            user_Data.imgUrl = msgChat.getUserImgUrl();
            user_Data.save();
        }

        if(sender_Data == null) {
            sender_Data = new DBUserData();
            sender_Data.key = msgChat.getTargetKey();
            sender_Data.cnName = msgChat.getTargetShow();
            sender_Data.imgUrl = msgChat.getTargetImgUrl();
            sender_Data.companyShow = msgChat.getTargetCompanyShow();
            sender_Data.save();
        }

        if(TextUtils.isEmpty(sender_Data.cnName)) {
            sender_Data.cnName = msgChat.getTargetShow();
            sender_Data.save();
        }

        if(TextUtils.isEmpty(sender_Data.imgUrl)) {
            sender_Data.imgUrl = msgChat.getTargetImgUrl();
            sender_Data.save();
        }

        // When autoData is non-empty it is saved now and is also picked again below; otherwise
        // data falls back to getData(). For example, an empty autoData with data "x" stores "x".
        if(!TextUtils.isEmpty(msgChat.getAutoData())) {
            newMsg.data = msgChat.getAutoData();
            newMsg.save();
        }

        newMsg.status = msgChat.getStatus();
        newMsg.sendStatus = msgChat.getSendStatus();
        newMsg.messageType = msgChat.getMessageType();
        newMsg.content = msgChat.getContent();
        newMsg.userData = user_Data;
        newMsg.targetData = sender_Data;
        newMsg.timeLength = msgChat.getTimeLength();
        newMsg.docUrl = msgChat.getDocUrl();
        newMsg.createTime = msgChat.getCreateTime();
        newMsg.operTime = msgChat.getOperTime();
        newMsg.data = TextUtils.isEmpty(msgChat.getAutoData()) ? msgChat.getData() : msgChat.getAutoData();
        newMsg.save();


        // The lookup always uses the local userKey as owner and the other party's key as
        // counterpart.
        DBMsgList msgList = getMsgList(userKey, isUser_ID ? sender_Data.key : user_Data.key);
        if(msgList == null) {
            msgList = new DBMsgList();
            // If the local user wrote the message, that user owns the new row. Otherwise the
            // message's target owns it and the message's user becomes the counterpart.
            if(isUser_ID) {
                msgList.userData = user_Data;
                msgList.targetData = sender_Data;
            } else {
                msgList.userData = sender_Data;
                msgList.targetData = user_Data;
            }
        }

        msgList.msgDetails = newMsg;

        // The count is recounted from stored rows rather than incremented. Both branches count
        // unread messages from the counterpart to the owner. With local user A, a message A→B
        // calls (A, B) and a message B→A calls (A, B) too, so both count status-0 rows from B to
        // A.
        if(isUser_ID) {
            msgList.unReadCount = getUnReadMsgCount(user_Data.key, sender_Data.key);
        } else {
            msgList.unReadCount = getUnReadMsgCount(sender_Data.key, user_Data.key);
        }

        msgList.save();

        // The method returns the message only on its first save and null for a repeat of a known
        // key, so callers can tell a new arrival from an update.
        if(!isSystem) {
            newMsg = null;
        }

        return newMsg;
    }

    public static void setMsgListRead(String userKey, String targetKey) {
        updateMessageCountIsZero(userKey, targetKey);
    }

    /**
     * Removes only the conversation row owned by userKey, plus messages in both directions.
     * Nothing happens if either user is unknown, and any exception is logged and swallowed.
     */
    public static void deleteMsgDetails(String userKey, String targetKey) {
        try {
            DBUserData user_data = getUserData(userKey);
            DBUserData sender_data = getUserData(targetKey);
            if(user_data != null && sender_data != null) {
                new Delete().from(DBMsgList.class).where("userData = ? And targetData = ?", user_data.getId(), sender_data.getId()).execute();
                new Delete().from(DBMsgDetails.class).where("(userData = ? And targetData = ?) Or (targetData = ? And userData = ?)", user_data.getId(), sender_data.getId(), user_data.getId(), sender_data.getId()).execute();
            }
        } catch (Exception e) {
            Log.e("DBManager", e.toString());
        }
    }

    /**
     * Only the target is checked before the lookups below.
     */
    public static void updateMessageCountIsZero(String userKey, String targetKey) {
        if(getUserData(targetKey) == null) {
            return;
        }

        long userId = getUserData(userKey).getId();
        long targetId = getUserData(targetKey).getId();

        // Marks every message in both directions as read (status 1).
        new Update(DBMsgDetails.class)
                .set("status = 1")
                .where("(userData = ? And targetData = ?) Or (userData = ? And targetData = ?)", userId, targetId, targetId, userId)
                .execute();

        // Clears the count only on the conversation owned by userKey, not on the reverse row.
        new Update(DBMsgList.class)
                .set("unReadCount = 0")
                .where("userData = ? And targetData = ?", userId, targetId)
                .execute();
    }

    /**
     * Keeps a most-recently-used list. It renumbers every row: a key match gets 0 and the others
     * get their index + 1. A new key trims rows from the end of the list until 4 remain and is
     * then saved at 0. Example: A0 B1 C2 D3 E4 plus new F renumbers to A1 to E5, deletes E, and
     * gives F A B C D. Picking C instead gives C0 A1 B2 D4 E5, and the gaps are harmless because
     * only order is read.
     */
    public static List<DBCarTypeOfCommon> insertDBCarTypeOfCommon(DBCarTypeOfCommon carType) {
        boolean isExist = false;
        List<DBCarTypeOfCommon> isExistDB = new Select().from(DBCarTypeOfCommon.class)
                .orderBy("showOrder").execute();

        for(int i = 0; i < isExistDB.size(); i++) {
            if(isExistDB.get(i).getKey().equalsIgnoreCase(carType.getKey())) {
                isExistDB.get(i).setShowOrder(0);
                isExistDB.get(i).save();
                isExist = true;
            } else {
                isExistDB.get(i).setShowOrder(i + 1);
                isExistDB.get(i).save();
            }
        }

        if(!isExist) {
            // The list is in ascending showOrder, so the last entries are the oldest picks.
            while(isExistDB.size() > 4) {
                DBCarTypeOfCommon delete = isExistDB.get(isExistDB.size() - 1);
                isExistDB.remove(delete);
                delete.delete();
            }

            // Copies every column from the argument into a fresh row instead of saving the
            // argument itself; in-memory fields such as price are not carried over.
            DBCarTypeOfCommon insert = new DBCarTypeOfCommon();

            insert.setKey(carType.getKey());
            insert.setMainKey(carType.getMainKey());
            insert.setCnName(carType.getCnName());
            insert.setLabel(carType.getLabel());
            insert.setImgUrl(carType.getImgUrl());
            insert.setShowOrder(0);
            insert.setType(carType.getType());
            insert.setOperTime(carType.getOperTime());
            insert.setPinyinFirst(carType.getPinyinFirst());
            insert.setLevel(carType.getLevel());
            insert.setAreaType(carType.getAreaType());
            insert.save();
        }

        return getDBCarTypeOfCommonList();
    }

    /**
     * Ascending showOrder puts the most recently chosen type first.
     */
    public static List<DBCarTypeOfCommon> getDBCarTypeOfCommonList() {
        return new Select().from(DBCarTypeOfCommon.class).orderBy("showOrder").execute();
    }
}
