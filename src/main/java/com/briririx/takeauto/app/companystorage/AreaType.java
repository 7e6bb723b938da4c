/*
 * Integer codes for a car's market variant, with a lookup from code to Chinese label and
 * membership tests over sets of codes.
 */
package com.briririx.takeauto.app.companystorage;

public class AreaType {

    static public final int GuoChan = 0;
    static public final int ZhongGui = 1;
    static public final int MeiGui = 2;
    static public final int OuBan = 3;
    static public final int JiaBan = 4;
    static public final int ZhongDong = 5;
    static public final int MoXiGeBan = 6;

    /**
     * Codes outside 0 to 6 match no case and yield an empty string; for example 3 gives the label
     * for OuBan.
     */
    static public String getAreaTypeShowFromAreaType(int types) {
        String name = "";
        switch (types) {
            case GuoChan:
                name = "国产";
                break;
            case ZhongGui:
                name = "中规";
                break;
            case MeiGui:
                name = "美规";
                break;
            case OuBan:
                name = "欧版";
                break;
            case JiaBan:
                name = "加版";
                break;
            case ZhongDong:
                name = "中东";
                break;
            case MoXiGeBan:
                name = "墨西哥";
                break;
        }
        return name;
    }

    /**
     * A null areaType or an empty args list returns false; each int is boxed before equals, so
     * values compare numerically, e.g. isAreaType(2, 0, 1) is false.
     */
    static public boolean isAreaType(Integer areaType, int... args) {
        if (areaType != null) {
            for (int arg: args) {
                if (areaType.equals(arg))
                    return true;
            }
        }
        return false;
    }

    /**
     * True only for GuoChan (0) and ZhongGui (1); null or any other code gives false.
     */
    static public boolean isInter(Integer areaType) {
        return isAreaType(areaType, GuoChan, ZhongGui);
    }
}
