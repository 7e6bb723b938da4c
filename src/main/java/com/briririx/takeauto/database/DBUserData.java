/*
 * A table of chat users keyed by an indexed, unique key. DBManager creates and fills rows from
 * user beans and from incoming messages. isSystem marks a fixed set of keys.
 */
package com.briririx.takeauto.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "DBUserData")
public class DBUserData extends Model {

    @Column(index = true, name = "key", unique = true)
    public String key;


    @Column(name = "cnName")
    public String cnName;

    @Column(name = "enName")
    public String enName;

    @Column(name = "companyShow")
    public String companyShow;

    @Column(name = "sex")
    public int sex;

    @Column(name = "imgUrl")
    public String imgUrl;



    /**
     * Returns true only for the two keys listed, and false for a null key or any other key.
     */
    public boolean isSystem() {
        if(key != null) {
            switch (key) {
                case "10000":
                case "11000":
                    return true;
            }
            return false;
        }

        return false;
    }
}
