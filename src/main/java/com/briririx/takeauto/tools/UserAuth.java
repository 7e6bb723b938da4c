/*
 * Lists the company-management permissions a user can hold.
 */
package com.briririx.takeauto.tools;

public enum UserAuth {// 用户权限

	Com_UpdateCompany, // 编辑公司资料
	
	Com_AddUser, // 添加组员
	
	Com_UpdateUserToAdmin, // 设置管理员
	
	Com_DeleteUserFromCompany, // 删除组员
	
}
