/*
 * Downloads the file a message points to on a background thread, stores the bytes in the message
 * record, saves it and then calls the optional listener. The listener runs on this worker thread,
 * so any UI work it does has to be posted to the main thread. With the one-argument constructor
 * the listener is null and the callback is skipped.
 */
package com.briririx.takeauto.XiaoXi;

import cn.fendatra.midlibrary.http.RequestManager;

import com.briririx.takeauto.database.model.DBMsgDetails;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class MessageThread extends Thread {

    private DBMsgDetails msgDetail;
    private MessageThreadListener listener;

    public  MessageThread(DBMsgDetails msgDetail)
    {
        this.msgDetail = msgDetail;
        this.listener = null;
    }

    public  MessageThread(DBMsgDetails msgDetail, MessageThreadListener msgListener)
    {
        this.msgDetail = msgDetail;
        this.listener = msgListener;
    }

    @Override
    public void run()
    {
        super.run();

        msgDetail.msgData = loadByteArrayFromNetwork(msgDetail.docUrl);
        msgDetail.save();

        if(listener!=null)
        {
            listener.onMessageThreadFinish(msgDetail);
        }
    }

    /**
     * Any failure, such as a bad URL or a network error, is swallowed and returns null, so run
     * still saves the record with msgData set to null and still calls the listener.
     */
    private byte[] loadByteArrayFromNetwork(String cellphone)
    {
        byte[] tmpByteArr = null;
        try {
            HttpUriRequest httpGet = new HttpGet(cellphone);
            HttpResponse httpResponse = RequestManager.getDefaultHttpClient().getHttpClient().execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            tmpByteArr = EntityUtils.toByteArray(httpEntity);
        }
        catch (Exception ex) {
        }
        return tmpByteArr;
    }

    public interface MessageThreadListener {
        void onMessageThreadFinish(DBMsgDetails msgDetail);
    }


}
