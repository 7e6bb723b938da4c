package com.briririx.takeauto.tools;

/**
 * 权限
 */
public interface Purview {
	/**
	 * 未定义-无效的
	 */
	public static final String UNDEFINED = "";

	/****************companyUser*****************/
	/**微信管理权限*/
	public static final String WEIXIN_MANAGEMENT = "300";
	/**管理公司权限*/
	public static final String COMPANY_ALL = "100";
	/**更新指定公司信息*/
	public static final String COMPANY_UPDATE = "200";
	/**更新指定公司用户*/
	public static final String COMPANY_USER = "";
	/**更新指定公司角色*/
	public static final String COMPANY_ROLE = "";
	/****************myAuto*****************/
	/**管理车商自己的车源*/
	public static final String MYAUTO_ALL = "";
	/**管理车商自己的车源 新增*/
	public static final String MYAUTO_ADD = "";
	/**管理车商自己的车源 删除*/
	public static final String MYAUTO_DELETE = "";
	/**管理车商自己的车源 置顶*/
	public static final String MYAUTO_TOP = "";
	/**管理车商自己的车源 更新*/
	public static final String MYAUTO_UPDATE = "";
	/**管理车商自己的车源 更新车价格*/
	public static final String MYAUTO_UPDATEPRICE = "";

}
