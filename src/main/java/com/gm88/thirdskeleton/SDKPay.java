/*
 * Runs a purchase for the logged-in user in one of two ways, both starting with an order request
 * posted asynchronously to the configured order API. If the server answers with order_id 0, a
 * channel dialog opens and startPayNow requests a second order whose signed parameters go to
 * IpaynowPlugin; the plugin's result comes back to onIpaynowTransResult. Otherwise the returned
 * sdk_params feed MiCommplatform.miUniPay. Outcomes are reported through SDKCentral.makeCallBack
 * as 400 with PAY_SUCCESS, 402 with PAY_CANCEL or 401 for failures. The single shared instance
 * registers itself as the plugin's result receiver before each plugin payment.
 */
package com.gm88.thirdskeleton;

import android.os.Bundle;
import android.os.Handler;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKPayInfoBean;
import com.gm88.gmcore.core.ISDKPay;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKPay implements ISDKPay, ReceivePayResult {

    private static final int RATIO = 10;

    private static final String TAG = SDKPay.class.toString();

    private static final String URL_PAY_CALLBACK = "/gss/payment/callback";

    /**
     * Created lazily by getInstance; SDKCentral.pay reaches payment through it.
     */
    private static SDKPay mInstance;

    private SDKPay() {

    }

    protected static SDKPay getInstance() {
        if (mInstance == null) {
            mInstance = new SDKPay();
        }
        return mInstance;
    }

    @Override
    public void pay(final SDKPayInfoBean payInfo) {
        // When no user is logged in, the only effects are a toast and a log entry; no callback
        // code reaches the game.
        if (!SDKUser.getInstance().isLogin()) {
            ToastHelper.toast(SDKCentral.getActivity(), "请先登录");
            SDKLog.w(TAG, "user is not login ...");
            return;
        }

        //用第三方订单
        SDKLog.i(TAG, "do pay xiaomi ");
        // Every payment by a logged-in user starts with a server order request, and the payment
        // route is chosen from the server's answer.
        getOrderID(payInfo);
    }

    /**
     * 获取第三方（小米）的订单号
     *
     * @param payInfo
     */
    private void getOrderID(final SDKPayInfoBean payInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "order.create");
        // The session id and token come from SDKUser's user info; the isLogin check in pay runs
        // before this point.
        params.put("sid", SDKUser.getInstance().getUserInfo().getSeesionId());
        params.put("token", SDKUser.getInstance().getUserInfo().getToken());
        params.put("coins", payInfo.getProductPrice());
        // Game id and platform id come from the SDK config for the stored Activity, so SDKCentral
        // must hold an Activity before a payment starts.
        params.put("game_id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        params.put("serverid", payInfo.getZoneId());
        params.put("roleid", payInfo.getRoleId());
        params.put("item_name", payInfo.getProductName());
        params.put("developerinfo", payInfo.getGameReceipts());
        params.put("notify_url", payInfo.getGameNotifyUrl());
        params.put("platfromid", SDKConfigManager.getInstance(SDKCentral.getActivity()).getThirdSdkId());
        UCommUtil.testMapInfo(params);
        String url = SDKConfigManager.getInstance(SDKCentral.getActivity()).getCreatOrderApiUrl();
        SDKLog.d(TAG, "getOrderID   url  : " + url);
        HttpInvoker invoker = new HttpInvoker();
        // The listener expects a JSON body with order_id, plus sdk_params whenever order_id is not
        // 0.
        invoker.postAsync(url, params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String content) {
                try {
                    //这是小米的订单地址...
                    SDKLog.d(TAG, "get xiaomi order info:" + content);

                    JSONObject json = new JSONObject(content);

                    String orderId = json.getString("order_id");

                    // An order_id of 0 switches to the channel-selection flow; any other value
                    // passes sdk_params to startPay. A body that is not JSON or lacks order_id, or
                    // a nonzero id without sdk_params, throws and reports 401.
                    if (orderId.equals("0")) {
                        openPayNow(payInfo);
                        return;
                    }
                    JSONObject obj = json.getJSONObject("sdk_params");

                    startPay(obj, payInfo);

                } catch (Exception e) {
                    SDKLog.e(TAG, "get orderId error", e);
                    SDKCentral.makeCallBack(401, "get orderId error");
                }
            }
        });

    }

    //IpaynowPlugin 支付....
    private void startPayNow(final SDKPayInfoBean payInfo, String payChannelType) {


        // This is the same order request as getOrderID, except that payChannelType and type native
        // are added, platfromid is fixed at 0 and no notify_url is sent.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "order.create");
        params.put("sid", SDKUser.getInstance().getUserInfo().getSeesionId());
        params.put("token", SDKUser.getInstance().getUserInfo().getToken());
        params.put("coins", payInfo.getProductPrice());
        params.put("game_id", SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
        params.put("serverid", payInfo.getZoneId());
        params.put("roleid", payInfo.getRoleId());
        params.put("item_name", payInfo.getProductName());
        params.put("developerinfo", payInfo.getGameReceipts());
        params.put("payChannelType", payChannelType);
        params.put("type", "native");
        params.put("platfromid", "0");

        String url = SDKConfigManager.getInstance(SDKCentral.getActivity()).getCreatOrderApiUrl();
        SDKLog.d(TAG, "getOrderID   url  : " + url);
        HttpInvoker invoker = new HttpInvoker();
        invoker.postAsync(url, params, new HttpInvoker.OnResponsetListener() {
            @Override
            public void OnResponse(String content) {
                //IpaynowPlugin 的订单信息...
                SDKLog.d(TAG, "get xiaomi order info:" + content);

                try {
                    JSONObject json = new JSONObject(content);

                    // Only a response whose status is the string "true" starts a payment; any other reports 401.
                    if (json.getString("status").equals("true")) {
                        // The plugin's request string is rebuilt from these params as
                        // appId=...&mhtOrderNo=...&...&mhtSignType=..., in this fixed field order
                        // and with no trailing ampersand.
                        JSONObject params = json.getJSONObject("channel_order_info").getJSONObject("params");

                        StringBuilder requestMessage = new StringBuilder();
                        try {
                            requestMessage.append("appId").append("=").append(params.getString("appId")).append("&");                        //AppId
                            requestMessage.append("mhtOrderNo").append("=").append(params.getString("mhtOrderNo")).append("&");        //订单编号
                            requestMessage.append("mhtOrderName").append("=").append(params.getString("mhtOrderName")).append("&");    //商品名称
                            requestMessage.append("mhtOrderType").append("=").append(params.getString("mhtOrderType")).append("&");
                            requestMessage.append("mhtCurrencyType").append("=").append(params.getString("mhtCurrencyType")).append("&");
                            requestMessage.append("mhtOrderAmt").append("=").append(params.getString("mhtOrderAmt")).append("&");        //金额
                            requestMessage.append("mhtOrderDetail").append("=").append(params.getString("mhtOrderDetail")).append("&");
                            requestMessage.append("funcode").append("=").append(params.getString("funcode")).append("&");
                            requestMessage.append("mhtOrderStartTime").append("=").append(params.getString("mhtOrderStartTime")).append("&");
                            requestMessage.append("notifyUrl").append("=").append(params.getString("notifyUrl")).append("&");
                            requestMessage.append("mhtCharset").append("=").append(params.getString("mhtCharset")).append("&");
                            requestMessage.append("payChannelType").append("=").append(params.getString("payChannelType")).append("&");
                            requestMessage.append("mhtSignature").append("=").append(params.getString("mhtSignature")).append("&");
                            requestMessage.append("mhtSignType").append("=").append(params.getString("mhtSignType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKLog.d(TAG, "requestMessage :" + requestMessage);

                        // Registering this instance before pay makes the plugin's outcome arrive
                        // in onIpaynowTransResult.
                        IpaynowPlugin.getInstance().setCallResultReceiver(SDKPay.this);
                        // The plugin call is posted to the Activity's UI thread, whichever thread
                        // delivered the HTTP response.
                        SDKCentral.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IpaynowPlugin.getInstance().pay(requestMessage.toString());
                            }
                        });

                    } else {
                        SDKCentral.makeCallBack(401, "get orderId error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    SDKCentral.makeCallBack(401, "get orderId error");
                }
            }
        });

    }


    private void openPayNow(final SDKPayInfoBean payInfo) {
        // A Handler on the main looper makes sure the dialog is built and shown on the UI thread,
        // because this runs from the HTTP response listener.
        new Handler(SDKCentral.getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new SDKPayDialog(SDKCentral.getActivity(), payInfo, new SDKPayDialog.onSelectCallback() {
                    @Override
                    public void selectAli() {
                        // selectAli passes channel type 12 and selectWC passes 13; either choice
                        // starts a fresh order request through startPayNow.
                        startPayNow(payInfo, "12");
                    }

                    @Override
                    public void selectWC() {
                        startPayNow(payInfo, "13");
                    }
                }).show();
            }
        });
    }

    @Override
    public void onIpaynowTransResult(ResponseParams params) {
        String respCode = params.respCode;
        String errorCode = params.errorCode;
        String respMsg = params.respMsg;

        StringBuilder message = new StringBuilder();

        // Only respCode 00 counts as success (400) and only 02 as cancel (402); 01, 03 and any
        // other value report 401 PAY_FALIED. The message text is only logged and is never sent to
        // the game.
        if (respCode.equals("00")) {
            message.append("交易状态：成功");
            SDKCentral.makeCallBack(400, "PAY_SUCCESS");
        } else if (respCode.equals("02")) {
            message.append("交易状态：取消");
            SDKCentral.makeCallBack(402, "PAY_CANCEL");
        } else if (respCode.equals("01")) {
            message.append("交易状态：失败");
            message.append("\n");
            message.append("错误码：").append(errorCode);
            message.append("原因：" + respMsg);
            SDKCentral.makeCallBack(401, "PAY_FALIED");
        } else if (respCode.equals("03")) {
            message.append("交易状态：未知");
            message.append("\n");
            message.append("原因：" + respMsg);
            SDKCentral.makeCallBack(401, "PAY_FALIED");
        } else {//其他情况
            message.append("respCode= ").append(respCode).append("\n");
            message.append("respMsg= ").append(respMsg);
            SDKCentral.makeCallBack(401, "PAY_FALIED");
        }

        SDKLog.d(TAG, message.toString());
    }

    private void startPay(JSONObject json, SDKPayInfoBean payInfo) {
        SDKLog.d(TAG, "调用xiaomi sdk支付");

        try {
            // A missing cpOrderId, cpUserInfo or amount key throws into the catch below and
            // reports 401.
            String CpOrderId = json.getString("cpOrderId");
            String CpUserInfo = json.getString("cpUserInfo");
            String Amount = json.getString("amount");
            String intAmountStr = Amount;

            // The amount keeps only its integer part without rounding: 6.50 becomes 6 and 30 stays
            // 30.
            if (Amount.contains(".")) {
                intAmountStr = Amount.substring(0, Amount.indexOf('.'));// 获取小数点前的字符串。
            }

            SDKLog.d(TAG, "startPay  CpOrderId : " + CpOrderId);
            SDKLog.d(TAG, "startPay  CpUserInfo : " + CpUserInfo);
            SDKLog.d(TAG, "startPay  Amount : " + Amount);
            // Parsing first happens in this log line, so a non-numeric amount, such as an empty
            // string, throws before MiBuyInfo is built and ends in the 401 callback.
            SDKLog.d(TAG, "startPay  intAmount : " + Integer.parseInt(intAmountStr));

            final MiBuyInfo miBuyInfo = new MiBuyInfo();
            miBuyInfo.setCpOrderId(CpOrderId);
            miBuyInfo.setCpUserInfo(CpUserInfo);
            miBuyInfo.setAmount(Integer.parseInt(intAmountStr));

            // Role details from the game's pay info reach the platform in this extra-info Bundle;
            // serverName carries the zone id.
            Bundle bundle = new Bundle();
            bundle.putString("balance", payInfo.getRoleBalance());
            bundle.putString("vip", payInfo.getVipLevel());
            bundle.putString("lv", payInfo.getRoleGrade());
            bundle.putString("partyName", payInfo.getPartyName());
            bundle.putString("roleName", payInfo.getRoleName());
            bundle.putString("roleId", payInfo.getRoleId());
            bundle.putString("serverName", payInfo.getZoneId());

            miBuyInfo.setExtraInfo(bundle);

            MiCommplatform.getInstance().miUniPay(SDKCentral.getActivity(), miBuyInfo, new OnPayProcessListener() {
                public void finishPayProcess(int code) {
                    // Code 0 reports 400, -18004 reports 402, -18003 reports 401 and -18006
                    // reports nothing. Any other code is reported as 402 PAY_CANCEL, not as a
                    // failure.
                    switch (code) {
                        case 0:
                            // 启动充值成功，但充值不一定成功，以各个渠道返回的充值信息为准
                            SDKLog.d(TAG, "MI_XIAOMI_PAYMENT_SUCCESS");
                            SDKCentral.makeCallBack(400, "PAY_SUCCESS");
                            break;
                        case -18004:
                            SDKCentral.makeCallBack(402, "PAY_CANCEL");
                            break;
                        case -18003:
                            SDKCentral.makeCallBack(401, "PAY_FALIED");
                            break;
                        case -18006:
                            // 该返回码不回调
                            break;
                        default:
                            SDKCentral.makeCallBack(402, "PAY_CANCEL");
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SDKCentral.makeCallBack(401, "get orderId error");
        }

    }

    private void callServer(final SDKPayInfoBean payInfo) {
    }
}
