// Stand-in for the Ipaynow pay plugin (billing, not rebuilt here).
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
    public String respCode;
    public String errorCode;
    public String respMsg;
}
