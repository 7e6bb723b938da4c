/*
 * One conversation row per owner and counterpart pair, made unique by the shared group on both
 * references. msgDetails points at the latest saved message, and unReadCount holds the count
 * DBManager recomputes.
 */
package com.briririx.takeauto.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DBMsgList")
public class DBMsgList extends Model {

    @Column(name = "userData", uniqueGroups = {"userData", "targetData"})
    public DBUserData userData;

    @Column(name = "targetData", uniqueGroups = {"userData", "targetData"} )
    public DBUserData targetData;

    @Column(name = "msgDetails")
    public DBMsgDetails msgDetails;

    @Column(name = "unReadCount")
    public long unReadCount;
}
