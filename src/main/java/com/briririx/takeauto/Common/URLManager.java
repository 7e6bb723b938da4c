/*
 * Holds the server's base address and the relative paths of every endpoint as public static
 * strings. getURL joins the base with one of these paths to make a full request address.
 * getDefaultParams builds the matching UTF-8 request parameters and attaches the signed-in user's
 * key when there is one. The server is the only authority on what each path accepts; these
 * constants only name the routes.
 */
package com.briririx.takeauto.Common;

import com.loopj.android.http.RequestParams;

public class URLManager {


	/**
	 * Has no trailing slash because every relative path below starts with one, so plain
	 * concatenation in getURL yields exactly one separator.
	 */
	private static String URL_Home = "http://carapp.example/app";

    //prepend home url to the relative url
    public static String getURL(String relativeURL){
        // Plain string concatenation with no checks: getURL(URL_LoginAuth) gives the base followed
        // by "/buser/login.do". A null argument becomes the text "null" rather than throwing, so
        // callers must pass one of the constants.
        return URL_Home + relativeURL;
    }

    //检测APP版本
    public static String URL_CheckVersion = "/checkversion.jsp";


    //Login
    public static String URL_LoginAuth = "/buser/login.do";
    /**
     * Account endpoints grouped with login: existence check, verification code request,
     * registration, password recovery and profile update.
     */
    public static String URL_AccountCheck = "/buser/accountCheck.do";
    public static String URL_ApplyCheckCode = "/buser/applyCheckCode.do";
    public static String URL_Register = "/buser/register.do";
    public static String URL_ForgetPassword = "/buser/forgetPassword.do";
    public static String URL_SelfInfoUpdate = "/buser/updateBuser.do";

    /**
     * Returns a new parameter object on every call, so callers may add their own entries without
     * affecting other requests.
     */
    public static RequestParams getDefaultParams(){
        RequestParams params = new RequestParams();
        // Sets UTF-8 so that the Chinese text in user-entered fields is encoded consistently for
        // the server.
        params.setContentEncoding("UTF-8");

        // With no signed-in user the parameters go out without userKey, so calls made before
        // login, such as registration, still get a usable object. PersonUserEO is called twice
        // here, once to test and once to read the key.
        if(SelfPersonInfo.PersonUserEO() != null){
            params.put("userKey", SelfPersonInfo.PersonUserEO().getKey());
        }
        return params;
    }

    //货源
    public static String URL_Select_XianChe = "/autoSupply/selectMine.do"; //查询我的车源（supply）分页
    public static String URL_Select_DaiLi = "/autoSupply/selectAgent.do"; //查询我代理的车源（agent）分页
    public static String URL_LoadXianChe = "/autoSupply/load.do"; //查询我的车源（supply）-获取单车
    public static String URL_LoadAll = "/autoSupply/loadAll.do"; //查询我的车源（supply）-获取单车
    public static String URL_LoadAgent = "/autoSupply/loadAgent.do"; //查询我代理的车源（agent）-获取单车
    /**
     * Has the same description as URL_LoadAgent but points to a different server route, so the two
     * are not interchangeable.
     */
    public static String URL_LoadAgent2 = "/autoSupply/loadAgent2.do"; //查询我代理的车源（agent）-获取单车
    public static String URL_SelectAutoType = "/bcode/selectAutoType.do"; //查询车型
    public static String URL_SelectAutoSource = "/bcode/selectAutoSrc.do"; //查询车源来源
    public static String URL_SelectCity = "/bcode/selectCity.do"; //查询看车城市
    public static String URL_SelectCity2 = "/bcode/selectCity2.do"; //查询看车城市级联的省市区
    public static String URL_AutoColor = "/bcode/selectAutoColor.do"; //查询车身颜色
    public static String URL_ReleaseNewCar = "/autoSupply/insert.do"; //新增车源
    public static String URL_UpdateCarInfo = "/autoSupply/update.do"; //修改车源信息
    public static String URL_DeleteCarInfo = "/autoSupply/delete.do"; //删除车源
    public static String URL_DeleteAgent = "/autoSupply/deleteAgent.do"; //删除代理的车源
    public static String URL_InsertAgent = "/autoSupply/insertAgent.do"; //添加代理的车源
    public static String URL_TopCarInfo = "/autoSupply/top.do"; //车源置顶
    public static String URL_SearchCarSelectAll = "/autoSupply/selectAll.do"; //车源查询
    public static String URL_IdentifyBuser = "/buser/identifyBuser.do"; //用户认证
    public static String URL_InsertCompany = "/buser/insertCompany.do"; //添加商户
    public static String URL_SelectCompany = "/buser/selectCompany.do"; //搜索商户
    public static String URL_JoinCompany = "/buser/joinCompany.do"; //加入商户
    public static String URL_LoadCompany = "/buser/loadCompany.do"; //获取商户信息
    public static String URL_SelectFilter = "/autoSupply/selectFilter.do"; //车源搜索
    public static String URL_SelectFilterAgent = "/autoSupply/selectFilterAgent.do"; //车源搜索
    /**
     * Despite the Agent2 name this maps to selectAgentMine, the search over the user's own
     * listings that are being distributed.
     */
    public static String URL_SelectAgent2 = "/autoSupply/selectAgentMine.do"; //我的车源搜索--自己发放中的
    public static String URL_SelectFilterAll = "/autoSupply/selectFilterAll.do"; //车源首页搜索
    public static String URL_CountAll = "/autoSupply/countAll.do"; //统计供应和代理的数量
    public static String URL_CountAgent = "/autoSupply/countAgent.do"; //统计代理的数量
    public static String URL_Count = "/autoSupply/count.do"; //统计供应的数量
    public static String URL_UpdateAgent = "/autoSupply/updateAgent.do"; //更新供应的状态
    public static String URL_InsertMsg = "/msg/insertMsg.do"; //获取供应商联系方式
    public static String URL_SelectFilterAllDemand = "/autoFind/selectFilterAllDemand.do"; //供求首页组合搜索
    public static String URL_SelectAutoDemand = "/autoFind/selectAutoDemand.do"; //组合搜索自动找车
    public static String URL_LoadAutoDemand = "/autoFind/loadAutoDemand.do"; //获取自动找车单条信息
    public static String URL_CountAutoDemand = "/autoFind/countAutoDemand.do"; //统计自动找车数量
    public static String URL_SelectAutoDemandAll = "/autoFind/selectAutoDemandAll.do"; //自动找车,查询所有信息
    public static String URL_SelectAutoDemandMine = "/autoFind/selectAutoDemandMine.do"; //获取自己发布的自动找车信息
    public static String URL_InsertAutoDemand = "/autoFind/insertAutoDemand.do"; //新增自动找车
    public static String URL_UpdateAutoDemand = "/autoFind/updateAutoDemand.do"; //修改自动找车
    public static String URL_DeleteAutoDemand = "/autoFind/deleteAutoDemand.do"; //删除自动找车信息
    public static String URL_SelectFavoriteCompany = "/common/selectFavoriteCompany.do"; //获取我关注的供应商
    public static String URL_SelectFavoriteSupply = "/common/selectFavoriteSupply.do"; //获取我关注的车源
    public static String URL_UpdateCompanySigning = "/buser/updateCompanySigning.do"; //更新供应商个人日程

    public static String URL_SelectBuser = "/buser/selectBuser.do"; //查询供应商关注的人
    public static String URL_StatusJoinCompany = "/buser/statusJoinCompany.do"; //更新我的供应商
    public static String URL_LoadBuser = "/buser/loadBuser.do"; //查询个人信息
    public static String URL_TopBatch = "/autoSupply/topBatch.do"; //批量置顶
    /**
     * The route is spelled "Comapney" and must stay exactly as written to match the server path.
     */
    public static String URL_TopBatchByCompany = "/autoSupply/topBatchByComapneyKey.do"; //直通车公共置顶
    public static String URL_DeleteBatch = "/autoSupply/deleteBatch.do"; //批量删除
    public static String URL_SelectAgentBuser = "/autoSupply/selectAgentBuser.do"; //查询代理车源的供应商
    public static String URL_InsertFavoriteSupply = "/common/insertFavoriteSupply.do"; //关注车源
    /**
     * "delect" is the server's route spelling; correcting it here would point the request at a
     * path the server does not expose.
     */
    public static String URL_DelectFavoriteSupplybysupplyuserkey = "/common/delectFavoriteSupplybysupplyuserkey.do"; //根据车源取消关注
    public static String URL_ApplyAutoCheck = "/service/applyAutoCheck.do"; //申请验车
    public static String URL_InsertFavoriteCompany = "/common/insertFavoriteCompany.do"; //关注供应商
    public static String URL_DelectFavoriteCompanybycompanyuserkey = "/common/delectFavoriteCompanybycompanyuserkey.do"; //根据供应商取消关注
    public static String URL_InsertPrice = "/autoFind/insertPrice.do"; //提交求购报价
    public static String URL_DeletePrice = "/autoFind/deletePrice.do"; //取消求购报价
    public static String URL_SelectMessage = "/msg/selectMsg.do"; //查询消息
    public static String URL_InsertCustomDesign = "/manage/insertSuggest.do"; //提交建议

    /**
     * Contains a %s placeholder that getURL does not fill, so the caller must format in the
     * listing key before or after joining with the base.
     */
    public static String URL_WeiXinShare = "/weixin/autoview.html?ask=%s"; //微信车源分享URL
    public static String URL_WeiXinShareDaili = "/weixin/autoview.html?aak=%s"; //微信代理分享URL

    public static String URL_UpdatePassword = "/buser/updatePassword.do"; //修改密码

    /**
     * Also carries a %s placeholder for a listing key, like the share paths above.
     */
    public static String URL_CheckView = "/app/autocheckview.html?ask=%s"; //车检悉览URL
    /**
     * Static page paths with no placeholder, ready to pass straight to getURL.
     */
    public static String URL_AboutUs = "/app/aboutus.html"; //关于我们URL
    public static String URL_Agreement = "/app/agreement.html"; //用户协议URL




}
