// Stand-in for the Xiaomi game platform SDK (sign-in and billing, not rebuilt here).
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void onMiSplashEnd();

    void finishInitProcess(List<String> miFidoList, int errorCode);
}
