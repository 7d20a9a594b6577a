/*
 * Fragment that inflates a fixed layout and, through showAd, stores a caller-supplied extra string
 * and writes a debug log line.
 */
package com.gm88.thirdskeleton.ad;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gm88.thirdskeleton.R;

public class RewardVideoAdFragment extends Fragment {

    private String extra = "";

    private RewardVideoAdViewModel mViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_reward_video_ad, container, false);
    }

    /**
     * Each call overwrites the stored extra; the logged message stays the same whatever is passed.
     */
    public void showAd(String extra) {
        this.extra = extra;
        Log.d("RewardVideo", "SDKCentral.getActivity() != null");
    }
}
