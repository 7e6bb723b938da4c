/*
 * Handles push broadcasts, branching on the integer "action" extra. For action 10001 the payload
 * bytes are parsed as JSON into a BeanBroadcastMsg. Account-status types clear the saved
 * auto-login flag and password, then open LoginActivity with a message. Type 0 re-broadcasts
 * "TakeAuto_MsgBroadcast". Every parsed message then starts TimeAutoThread, and showMessage posts
 * a notification when appIsBackgroundRunning reported the app in the background. Action 10002
 * stores the push client ID.
 */
package com.alnenor.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.fendatra.midlibrary.CommonBase;

import com.alibaba.fastjson.JSON;
import com.briririx.takeauto.R;
import com.briririx.takeauto.app.chat.TimeAutoThread;
import com.briririx.takeauto.app.main.LoginActivity;
import com.briririx.takeauto.app.main.SplashActivity;
import com.briririx.takeauto.bean.BeanBroadcastMsg;
import com.briririx.takeauto.tools.SelfPersonInfo;

import java.util.List;

/**
 *
 * 推送消息接收类
 *
 */

public class PushBroadcastReceiver extends BroadcastReceiver {
    /**
     * Every notification is posted under this one fixed id, so a new message replaces the previous
     * notification instead of adding another.
     */
    private static final int Notification_ID_BASE=24393;
    public PushBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Evaluated once, before the message is handled, so the notification decision reflects the
        // app state when the broadcast arrived.
        boolean isBgRunning=appIsBackgroundRunning(context,"com.briririx.takeauto");
        Bundle it=intent.getExtras();
        // getInt returns 0 when "action" is absent, which falls through to default and does
        // nothing.
        switch (it.getInt("action")) {
            case 10001:
                byte[] payload = it.getByteArray("payload");
                if (payload!=null){
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    BeanBroadcastMsg msg= JSON.parseObject(data,BeanBroadcastMsg.class);
                    Intent intent_1=new Intent(context, LoginActivity.class);
                        // Types 11, 12, 21, 22, 23, 51 and 52 do the same steps and differ only in
                        // the text passed under "Key_MsgContent". Removing both preference keys
                        // forces the user to log in manually again. Type 0 and unlisted types
                        // never start intent_1.
                        switch (msg.getType()){
                            case 51:
                                CommonBase.delValueInPrefences(context,"App_IsAutoLogin_Key");
                                CommonBase.delValueInPrefences(context,"App_UserPassword_Key");
                                intent_1.putExtra("Key_MsgContent","您的权限已被修改,请重新登录!");
                                // NEW_TASK is needed because a receiver's context is not an
                                // Activity. CLEAR_TOP drops any activities stacked above an
                                // existing LoginActivity.
                                intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent_1);
                                break;
                            case 52:
                                CommonBase.delValueInPrefences(context,"App_IsAutoLogin_Key");
                                CommonBase.delValueInPrefences(context,"App_UserPassword_Key");
                                intent_1.putExtra("Key_MsgContent","您的权限已被修改,请重新登录!");
                                intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent_1);
                                break;
                            case 22:
                                CommonBase.delValueInPrefences(context,"App_IsAutoLogin_Key");
                                CommonBase.delValueInPrefences(context,"App_UserPassword_Key");
                                intent_1.putExtra("Key_MsgContent","公司拒绝个人申请,请重新登录!");
                                intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent_1);
                                break;
                            case 21:
                                CommonBase.delValueInPrefences(context,"App_IsAutoLogin_Key");
                                CommonBase.delValueInPrefences(context,"App_UserPassword_Key");
                                intent_1.putExtra("Key_MsgContent","公司同意个人申请,请重新登录!");
                                intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent_1);
                                break;
                            case 12:
                                CommonBase.delValueInPrefences(context,"App_IsAutoLogin_Key");
                                CommonBase.delValueInPrefences(context,"App_UserPassword_Key");
                                intent_1.putExtra("Key_MsgContent","公司认证拒绝,请重新登录!");
                                intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent_1);
                                break;
                            case 11:
                                CommonBase.delValueInPrefences(context,"App_IsAutoLogin_Key");
                                CommonBase.delValueInPrefences(context,"App_UserPassword_Key");
                                intent_1.putExtra("Key_MsgContent","公司认证通过,请重新登录!");
                                intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent_1);
                                break;
                            case 23:
                                CommonBase.delValueInPrefences(context,"App_IsAutoLogin_Key");
                                CommonBase.delValueInPrefences(context,"App_UserPassword_Key");
                                intent_1.putExtra("Key_MsgContent","您已被公司移除,请重新登录!");
                                intent_1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent_1);
                                break;
                            case 0://聊天消息
                                // The broadcast carries only the action string and no message
                                // data, so listeners must fetch new content themselves.
                                Intent broadCaseIntent1=new Intent();
                                broadCaseIntent1.setAction("TakeAuto_MsgBroadcast");
                                context.sendBroadcast(broadCaseIntent1);
                                break;
                        }
                    // Runs for every parsed message, including types no case matches.
                    TimeAutoThread.start(context);
                    if (isBgRunning){
                        showMessage(context,msg);
                    }
                }
                break;
            case 10002:
                // 获取ClientID(CID)
                String cid = it.getString("clientid");
                // getString yields null when "clientid" is missing, and that null is passed on as
                // is.
                SelfPersonInfo.savePushClientID(context,cid);
                break;
            default:
                break;
        }

    }
    /***
     *
     * 消息通知
     *
     */
    private void showMessage(Context context, BeanBroadcastMsg msgInfo){
        NotificationManager messageNotificatio = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent_1 = new Intent(context, SplashActivity.class);
        // Request code 0 and flags 0 make repeated calls return the same PendingIntent, and
        // tapping the notification opens SplashActivity.
        PendingIntent pd=PendingIntent.getActivity(context,0,intent_1,0);
        Notification baseNF = new Notification();
        baseNF.icon = R.drawable.push;
        baseNF.tickerText = msgInfo.getContent();
        // The three defaults are OR-ed in so sound, vibration and lights all use the system
        // settings.
        baseNF.defaults |= Notification.DEFAULT_SOUND;
        baseNF.defaults |= Notification.DEFAULT_VIBRATE;
        baseNF.defaults |= Notification.DEFAULT_LIGHTS;
        // The notification is removed once the user taps it.
        baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
        baseNF.setLatestEventInfo(context, msgInfo.getTitle(), msgInfo.getContent(), pd);
        messageNotificatio.notify(Notification_ID_BASE, baseNF);
    }

    /***
     *
     * 判断app是否在后台运行
     *
     */
    public boolean appIsBackgroundRunning(Context context,String packageName){
        // Returns true in two cases: the matching process is foreground but the top task's top
        // activity belongs to another package, or its importance is neither foreground nor
        // visible. A null process list or no matching process returns false.
        ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos=am.getRunningAppProcesses();//获取所有的进程信息

        if (processInfos!=null){//如果进程信息不为空
            for (ActivityManager.RunningAppProcessInfo runningAppInfo : processInfos) {//依次遍历
                // A prefix match also accepts secondary processes such as
                // "com.briririx.takeauto:push". The first matching process in the list decides
                // the result.
                if (runningAppInfo.processName.startsWith(packageName)) {//名称相同	,说明此进程为当前app的进程
                    // getRunningTasks(1) returns at most the most recent task. An empty list sends
                    // control to the importance check below. Example: a foreground process whose
                    // top activity is "com.other.Main" returns true.
                    if (!am.getRunningTasks(1).isEmpty() && runningAppInfo.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {//如果此进程在最上面
                        return !(am.getRunningTasks(1).get(0).topActivity.getClassName().startsWith(packageName));//判断界面在后台，返回true，说明在后台运行
                    } else {
                        // For example, IMPORTANCE_SERVICE returns true, while IMPORTANCE_VISIBLE
                        // returns false.
                        if (runningAppInfo.importance!=ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppInfo.importance!= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {//如果此进程不在上面
                            return true;//返回true，说明在后台运行
                        }else{//如果此进程在可见的进程里面,返回false，说明在前台运行
                            return false;
                        }
                    }
                }
            }
        }
        // With no matching process the app counts as not in the background, so onReceive posts no
        // notification.
        return false;
    }
}
