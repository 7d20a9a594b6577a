// Stand-in for the Ipaynow pay plugin (billing, not rebuilt here). It keeps the request that pay()
// gets and answers the receiver "02" (cancelled, unpaid) unless a test's own call to setAnswer sets
// another code.
package com.ipaynow.plugin.api;

import android.content.Context;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {

    private static IpaynowPlugin sInstance;

    private Context context;
    private ReceivePayResult receiver;
    private String answer = "02";
    private String lastRequest;

    public static synchronized IpaynowPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new IpaynowPlugin();
        }
        return sInstance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
    }

    public void pay(String requestMessage) {
        lastRequest = requestMessage;
        ResponseParams params = new ResponseParams();
        params.respCode = answer;
        params.errorCode = "";
        params.respMsg = "stand-in answer " + answer;
        receiver.onIpaynowTransResult(params);
    }

    /** For tests: the respCode that the next payments answer with. */
    public void setAnswer(String respCode) {
        answer = respCode;
    }

    public String getLastRequest() {
        return lastRequest;
    }
}
