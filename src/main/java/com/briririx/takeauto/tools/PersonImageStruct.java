/*
 * Plain holder for one image's key, URL and position.
 */
package com.briririx.takeauto.tools;

public class PersonImageStruct {
	public String ImageKey;// 图片唯一标识码
	public String ImageUrl;// 图片地址链接
	public String ImageOrder;// 图片即图片所在位置
}
