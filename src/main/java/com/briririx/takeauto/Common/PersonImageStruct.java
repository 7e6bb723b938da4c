/*
 * Plain holder for one user photo's key, order and URL, as strings.
 */
package com.briririx.takeauto.Common;

/** 
 * 
 * @ClassName: PersonImageStruct 
 * @Description: 当前用户照片操作结构定义
 *  
 */
public class PersonImageStruct
{
	public String ImageKey;
	public String ImageOrder;
	public String ImageUrl;
}
