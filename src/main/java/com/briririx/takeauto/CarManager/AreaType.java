/*
 * Defines seven int area-type codes, 0 through 6; callers compare plain ints, so any other value
 * matches none of them.
 */
package com.briririx.takeauto.CarManager;

public class AreaType {

	public static final int AreaTypeOfGuoChan = 0;
	public static final int AreaTypeOfZhongGui = 1;
	public static final int AreaTypeOfMeiGui = 2;
	public static final int AreaTypeOfOuBan = 3;
	public static final int AreaTypeOfJiaBan = 4;
	public static final int AreaTypeOfZhongDong = 5;
	public static final int AreaTypeOfMoXiGeBan = 6;

}
