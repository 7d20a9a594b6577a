// Stand-in for the Xiaomi game platform SDK (sign-in and billing, not rebuilt here).
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
