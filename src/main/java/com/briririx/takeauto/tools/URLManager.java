/*
 * Holds the server's relative endpoint paths as public static strings and turns them into full
 * addresses by prefixing a base URL. The base is read once from the takeauto.urlHome system
 * property, with a built-in default. getURL simply concatenates that base with a path, so every
 * path here starts with a slash. getDefaultParams supplies a fresh UTF-8 parameter set for each
 * request.
 */
package com.briririx.takeauto.tools;

import com.loopj.android.http.RequestParams;

public class URLManager {
	/**
	 * Private and resolved only when the class loads, so setting the property afterwards has no
	 * effect; the base should not end with a slash, or getURL produces a double slash.
	 */
	private static String URL_Home = System.getProperty("takeauto.urlHome", "http://autotrade.example/v2_0");	// 服务器地址：可由系统属性设定

	/**
	 * Every field below is non-final, so any class can reassign a path at runtime and getURL will
	 * use the new value. Paths must match the server exactly, including the mix of hyphenated and
	 * camel-case directories such as /auto-supply and /autoSupply, which are different paths.
	 */
	public static String URL_CheckVersion 	= "/common/getVersion.do";			// 1,判断版本信息
	public static String URL_LoginAuth		= "/buser/login.do";				// 2,登陆
	public static String URL_AccountCheck 	= "/buser/checkAccount.do";			// 3,检测账号（注册前需要提交的检测项）
	public static String URL_ApplyCheckCode = "/common/applyCheckCode.do";		// 4,申请一个验证码
	public static String URL_Register 		= "/buser/register.do";				// 5,验证码验证，验证通过后注册
	public static String URL_ForgetPassword = "/buser/updatePasswordByCode.do";	// 6,忘记密码
	public static String URL_SelfInfoUpdate = "/buser/updateBuser.do";			// 7,更新个人信息
	public static String URL_Select_XianChe = "/auto-supply/select.do";			// 8,查询现车
	public static String URL_Select_DaiLi 	= "/autoSupply/selectAgent.do";		// 9,查询代理车
	public static String URL_LoadXianChe 	= "/auto-supply/load.do";			// 10,现车详情
	public static String URL_LoadAll 		= "/auto-supply/load.do";			// 11,代理车详情		// 与URL_LoadXianChe地址相同
	public static String URL_LoadAgent 		= "/autoSupply/loadAgent.do";		// 12,代理车详情
	/**
	 * Unnumbered companion to URL_LoadAgent, but with a different directory and action, so the two
	 * are not interchangeable.
	 */
	public static String URL_LoadAgent2 	= "/auto-agent/loadView.do";
	public static String URL_SelectAutoType = "/bcode/selectAutoType.do";		// 13,查询车型信息
	public static String URL_SelectAutoSource = "/bcode/selectAutoSrc.do";		// 车源
	public static String URL_SelectCity 	= "/bcode/selectCity.do";			// 14,查询城市
	/**
	 * Same path as URL_SelectCity, so both names reach one endpoint.
	 */
	public static String URL_SelectCity2 	= "/bcode/selectCity.do";			
	
	public static String URL_AutoColor 		= "/bcode/selectAutoColor.do";		// 获取车颜色
	/**
	 * Same path as URL_AutoColor.
	 */
	public static String URL_AutoColor2 	= "/bcode/selectAutoColor.do";		

	public static String URL_ReleaseNewCar 	= "/auto-supply/insert.do";			// 15,发布车源
	public static String URL_UpdateCarInfo 	= "/auto-supply/update.do";			// 16,更新车源
	public static String URL_DeleteCarInfo 	= "/auto-supply/delete.do";			// 18,删除车源
	public static String URL_DeleteAgent 	= "/auto-agent/delete.do";
	public static String URL_InsertAgent	= "/auto-agent/insert.do";
	public static String URL_TopCarInfo 	= "/auto-supply/refresh.do";		// 17,置顶车源
	/**
	 * Same path as URL_Select_XianChe.
	 */
	public static String URL_SearchCarSelectAll = "/auto-supply/select.do";		// 19,查询B店
	
	/**
	 * Same path as URL_SelectFilter further down; selectFilter2 differs from the selectFilter1
	 * used by URL_SelectFilterAll.
	 */
	public static String URL_SearchFliterCarSelectAll = "/auto-supply/selectFilter2.do";		// 1,搜索

	/**
	 * URL_SearchCarCount, URL_CountAll and URL_Count all hold this same path.
	 */
	public static String URL_SearchCarCount = "/auto-supply/selectCount.do";	// 19,查询B店

	public static String URL_IdentifyBuser 	= "/buser/identifyBuser.do";			// 20,实名认证
	public static String URL_InsertCompany 	= "/buser/insertCompany.do";			// 21,发布公司信息
	public static String URL_UpdateCompanyInfo = "/buser/updateCompany.do";		// 22,更新公司信息
	
	public static String URL_SelectCompany 	= "/buser/selectCompany.do";		// 23,查询公司信息	   //查询综合经纪公司信息

	public static String URL_JoinCompany 	= "/buser/applyJoinCompany.do";		// 24,申请加入公司
	public static String URL_ExitCompany 	= "/buser/quitCompany.do";			// 25,新加用户推出公司
	public static String URL_LoadCompany 	= "/buser/loadCompany.do";			// 26,公司信息详情

	public static String URL_SelectFilter 	= "/auto-supply/selectFilter2.do";	// 27,筛选：现车
	/**
	 * Uses the agent directory's own selectFilter action, not the supply directory's
	 * selectFilter2.
	 */
	public static String URL_SelectFilterAgent= "/auto-agent/selectFilter.do";	// 27,筛选：代理车	//用代理车筛选功能图解接口
	public static String URL_selectMineB 	= "/autoSupply/selectMineB.do";		// 28,售出车源
	public static String URL_SingeSaledCarInfo = "/autoSupply/loadB.do";		// 29,销售车详情
	public static String URL_SelectAgent2 	= "/auto-agent/selectView.do";		// 30,外网用的搜索代理车
	public static String URL_SelectAgent 	= "/auto-agent/selectSupply.do";	// 30,综合经纪公司代理车 // 只有综合经纪公司才能显示出代理车

	public static String URL_SelectFilterAll = "/auto-supply/selectFilter1.do";	// 31,公司内部网
	public static String URL_CountAll 		= "/auto-supply/selectCount.do";	// 32,公司内部网
	
	public static String URL_FilterDetails 	= "/auto-supply/selectAutoFilter.do";// 32,图解筛选
	public static String URL_CountAgent 	= "/auto-agent/selectCount.do";		// 32,图解筛选
	public static String URL_Count 			= "/auto-supply/selectCount.do";	// 32,图解筛选
	
	public static String URL_UpdateAgent 	= "/auto-agent/update.do";
	
	public static String URL_InsertMsg 		= "/msg/insert.do";					// 33,发送消息
	
	public static String URL_SelectFilterAllDemand = "/auto-demand/selectFilter.do";// 35,公司内部求购车辆信息

	public static String URL_SelectAutoDemand = "/autoFind/selectAutoDemand.do";// 36,车源列表中，查询这个车源的所有求购信息

	public static String URL_LoadAutoDemand = "/auto-demand/load.do";			// 37,求购车辆详情
	
	public static String URL_CountAutoDemand = "/auto-demand/selectCount.do";	// 38,求购辆数量
	
	public static String URL_SelectAutoDemandAll = "/auto-demand/select.do";	// 39,看车详细页查询求购信息
	/**
	 * Same path as URL_SelectAutoDemandAll.
	 */
	public static String URL_SelectAutoDemandMine = "/auto-demand/select.do";	// 40,我的搜索列表

	/**
	 * Insert, update and delete for demands share the /auto-demand directory with the load, count
	 * and select entries above.
	 */
	public static String URL_InsertAutoDemand= "/auto-demand/insert.do";			// 41,插入求购信息
	public static String URL_UpdateAutoDemand= "/auto-demand/update.do";			// 42,修改求购信息
	public static String URL_DeleteAutoDemand = "/auto-demand/delete.do";		// 43,删除求购信息

	public static String URL_SelectFavoriteCompany = "/manage/selectFavCompany.do";	// 44,收藏的公司
	public static String URL_SelectFavoriteSupply = "/manage/selectFavSupply.do";	// 45,收藏的车辆

	/**
	 * Same path as URL_UpdateCompanyInfo, so company signing and company info updates reach one
	 * endpoint.
	 */
	public static String URL_UpdateCompanySigning = "/buser/updateCompany.do";		// 46,更新公司签约状态
	public static String URL_UpdateCompanyLicense = "/buser/updateCompanyLicense.do";// 47,公司营业执照的更新

	public static String URL_SelectBuser	= "/buser/selectBuser.do";			// 48,查询申请用户

	public static String URL_AgreeJoinCompany = "/buser/agreeJoinCompany.do";	// 49,同意申请用户
	public static String URL_RefuseJoinCompany = "/buser/refuseJoinCompany.do";	// 50,拒绝申请用户

	public static String URL_LoadBuser 		= "/buser/loadBuser.do";			// 51,查看用户的详细资料

	public static String URL_DeleteBuser 	= "/buser/removeUserFromCompany.do";// 52,删除公司的成员身份

	public static String URL_TopBatch 		= "/autoSupply/topBatch.do";		// 53,车源的批量置顶

	/**
	 * Unlike URL_TopBatch, which lives under /autoSupply, this one goes to the hyphenated
	 * /auto-supply directory.
	 */
	public static String URL_TopBatchByCompany 	= "/auto-supply/refreshAll.do";	// 54,我的车源的一键置顶

	public static String URL_DeleteBatch 	= "/auto-supply/deleteMany.do";		// 55,车源的批量删除

	public static String URL_SelectAgentBuser="/auto-supply/selectAgentBuser.do";// 56,查看经纪公司
	
	public static String URL_InsertFavoriteSupply = "/manage/insertFavSupply.do";// 57,我的关注英寸插入

	public static String URL_DelectFavoriteSupplybysupplyuserkey = "/manage/deleteFavSupply.do";// 58,我的关注英寸的删除
	public static String URL_ApplyAutoCheck = "/auto-supply/applyAutoCheck.do";//主动申请车辆检测
	public static String URL_InsertFavoriteCompany = "/manage/insertFavCompany.do";//我的关注公司插入
	public static String URL_DelectFavoriteCompanybycompanyuserkey = "/manage/deleteFavCompany.do";//我的关注公司删除
	
	public static String URL_InsertPrice	= "/auto-demand/insertPrice.do";//求购提价
	public static String URL_DeletePrice 	= "/auto-demand/deletePrice.do";//求购删除提价

	public static String URL_SelectMessage 	= "/msg/select.do";					// 查询消息
	
	public static String URL_Role_Select 	= "/buser/selectRole.do";			// 小组成员模块// 查询角色
	public static String URL_Role_Load 		= "/buser/loadRole.do";				// 小组成员模块// 查看角色
	public static String URL_Role_Insert 	= "/buser/insertRole.do";			// 小组成员模块// 添加角色
	public static String URL_Role_Update 	= "/buser/updateRole.do";			// 小组成员模块// 修改角色
	public static String URL_Role_Delete 	= "/buser/deleteRole.do";			// 小组成员模块// 删除角色
	public static String URL_Purview_Select = "/buser/selectPurview.do";		// 小组成员模块// 查询角色权限
	public static String URL_User_updateRole= "/buser/assignRole.do";			// 小组成员模块// 重新分配角色

	public static String URL_InsertCustomDesign  = "/manage/insertSuggest.do";	// 我的--》自定义功能

	public static String URL_InformationCircleRelease = "/auto-circle/insert.do";// 发布圈子资讯信息
	public static String URL_InformationCircleSelect  = "/auto-circle/select.do";// 查询圈子资讯信息
	public static String URL_InformationCircleDelete  = "/auto-circle/delete.do";// 删除圈子资讯信息
	public static String URL_InformationCircleUpdateDate = "/auto-circle/update.do";// 修改圈子资讯信息信息
	public static String URL_InformationCircleTop = "/auto-circle/refresh.do";	// 置顶圈子资讯信息
	public static String URL_InformationCircleLoad = "/auto-circle/load.do";	// load圈子信息
	/**
	 * Contains a %s placeholder for the key value, so the string must pass through a formatter
	 * such as String.format before use; sent unformatted, the query carries a literal %s.
	 */
	public static String URL_WeiXinShare = "/weixin/autoview.html?ask=%s";		// 微信分享页面
	/**
	 * Same page as URL_WeiXinShare, but the query parameter is aak instead of ask.
	 */
	public static String URL_WeiXinShareDaili = "/weixin/autoview.html?aak=%s";		// 微信分享页面,代理车
	
	public static String URL_UpdatePassword  = "/buser/updatePassword.do";		// 修改密码
	/**
	 * Also carries a %s placeholder, for the ask parameter.
	 */
	public static String URL_CheckView  = "/app/autocheckview.html?ask=%s";		// 车辆检测报告html页面

	/**
	 * The .html entries are pages rather than .do actions, but they are still relative and get
	 * joined to the base by getURL.
	 */
	public static String URL_AboutUs  = "/app/aboutus.html";					// 关于我们

	public static String URL_Operation_Guide  = "/app/product.html";			// 操作指南

	public static String URL_DownloadApp  = "/app/paddownload.html";			// 客户端下载地址

	public static String URL_SearchCarAndCaompany  = "/manage/selectUserAndCompany.do";	// 搜索找车和公司

	public static String URL_Agreement  = "/app/agreement.html";			// 注册协议

	public static String URL_Friend_Insert  = "/manage/insertFavUser.do";		// 添加好友
	public static String URL_Friend_Delete  = "/manage/deleteFavUser.do";		// 删除好友
	public static String URL_Friend_Select  = "/manage/selectFavUser.do";		// 查询好友
	
	public static String URL_BBS_ALL  	= "/bbs/selectBbs.do";					// 查询全部聊天室主题
	public static String URL_BBS_DETAILS_HEAD  	= "/bbs/loadBbs.do";			// 查询一个论坛头
	public static String URL_BBS_DETAILS_COMMENT = "/bbs/selectComment.do";		// 查询该论坛内的所有评论
	public static String URL_BBS_LoadSingleComment = "/bbs/loadComment.do";		// 查询一个评论
	public static String URL_BBS_RELEASE_NEW_FRUM = "/bbs/insertBbs.do";		// 发布新的论坛
	public static String URL_BBS_MODIFY_FRUM 	= "/bbs/updateBbs.do";			// 修改已发布过的论坛
	public static String URL_BBS_DELETE_FRUM 	= "/bbs/deleteBbs.do";			// 删除该论坛
	public static String URL_BBS_ADD_COMMENT 	= "/bbs/insertComment.do";		// 添加评论
	public static String URL_BBS_DELETE_COMMENT = "/bbs/deleteComment.do";		// 删除评论
	public static String URL_BBS_PRAISE_UNPRAISE = "/bbs/praise.do";			// 点赞不给赞

	public static String URL_AD					= "/other/selectAdware.do";		// 广告
	public static String URL_ExLog				= "/common/insertEx.do";		// 错误报告
	public static String URL_AddTelRecord		= "/record/insertPhone.do";		// 插入电话记录
	public static String URL_AddShowAgent		= "/record/insertClick.do";		// 增加查看代理车的次数
	/**
	 * Already absolute: its host comes from the takeauto.agentHost property at class load, so it
	 * must not go through getURL. The value ends with userKey= and expects the key appended
	 * directly.
	 */
	public static String URL_Agent_Show			= System.getProperty("takeauto.agentHost", "http://203.0.113.10:8080") + "/testapp/app/agent/agent.html?userKey=";		// 代理公司展示页面地址

	public static String URL_Vin_Check			= "/auto-supply/vinCheck.do";	// VIN 码校验方法

	public static String URL_AddDefaultImg		= "/bcode/selectAutoImg.do";    //默认图片选择页

	public static String URL_FirstAutoModel		= "/pad/selectLv1Self.do";		//pad有关的车型品牌
	public static String URL_ThirdAutoModel		= "/pad/selectLv3Self.do";    	//pad有关的车型三级款
	public static String URL_SearchAutoModel	= "/pad/selectSelf.do";    		//pad有关的车型搜索
	public static String URL_FilterAutoModel	= "/autoSupply/selectFilterBig.do";//pad有关的车型图解筛选
	public static String URL_LoadAutoModel		= "/pad/loadSelf.do";//pad有关的车型,点击搜索后的车型详情
	public static String URL_LoadAutoType		= "/bcode/loadAutoType.do";//发布车源时用到的加载车型

	public static String URL_MyCompanyAgentedCar		= "/auto-supply/selectAgentSupply.do";//公司被代理的车源
	public static String URL_PadManagementInsert		= "/manage/insertPadPassword.do";//pad登录，看车的密码设置插入
	public static String URL_PadManagementLoad			= "/manage/loadPadPassword.do";//pad登录，密码查看时的load方法
	public static String URL_PadManagementDelete		= "/manage/deletePadPassword.do";//pad登录，密码删除
	public static String URL_PadMyAuto_Search			= "/auto-person/select.do";//我的车辆，根据条件搜索车辆
	public static String URL_PadMyAuto_Load				= "/auto-person/load.do";//我的车辆，单个车辆的详情
	public static String URL_PadMyAuto_Insert			= "/auto-person/insert.do";//我的车辆，新增一辆车
	public static String URL_PadMyAuto_Update			= "/auto-person/update.do";//我的车辆，修改车辆信息
	public static String URL_PadMyAuto_Delete			= "/auto-person/delete.do";		//我的车辆，删除一辆车
	public static String URL_PadMyAuto_Filter			= "/auto-person/selectFilter.do";//我的车辆，图解筛选
	public static String URL_PadMyAuto_Count			= "/auto-person/selectCount.do";//我的车辆的车辆总数加载
	public static String URL_PadMyAuto_CancelOrRealse			= "/autoSupply/showBig.do";//我的车辆，收车与上架

	public static String URL_WeiChat_Select	= "/other/selectWeixin.do";		//查询微信用户信息
	public static String URL_WeiChat_Insert	= "/other/insertWeixin.do";		//插入一个微信用户信息
	public static String URL_WeiChat_Update	= "/other/updateWeixin.do";		//修改一个微信用户信息
	public static String URL_WeiChat_Delete	= "/other/deleteWeixin.do";		//删除一个微信用户信息
	public static String URL_WeiChat_Load	= "/other/loadWeixin.do";		//查找一个微信用户信息
	/**
	 * The register and bind pages share the /app/wx directory and, like the other pages, are
	 * joined to the base by getURL.
	 */
	public static String URL_WeiChat_register= "/app/wx/register.html";		//微信注册单独页面

	public static String URL_WeiChat_bind	= "/app/wx/bind.html";			//微信注册和绑定页面


	/**
	 * 相对链接  -----> 绝对链接
	 * @param relativeURL 相对链接
	 * @return 绝对链接 */
	public static String getURL(final String relativeURL){
		// Plain concatenation with no separator or encoding: getURL(URL_LoginAuth) yields the base
		// followed by /buser/login.do, and a null argument appends the text "null".
		return URL_Home + relativeURL;
	}

	public static RequestParams getDefaultParams(){
		// A new instance on every call, so parameters added for one request never carry over into
		// another.
		RequestParams params = new RequestParams();
		// UTF-8 content encoding keeps non-ASCII values such as Chinese text encoded consistently.
		params.setContentEncoding("UTF-8");
		return params;
	}
}
