/*
 * Wraps Google Mobile Ads in static state: a one-time SDK init, one banner view placed in the
 * activity's R.id.adView container, and one rewarded video instance tied to the context that
 * created it. CreateRewardedVideo builds the instance and starts the first load. Its listener and
 * loadRewardedVideoAd keep _load_video_state current, and ShowRewardedVideo reads that state to
 * choose its result. ResumeRewardedVideo, PauseRewardedVideo and DestoryRewardedVideo forward
 * lifecycle calls to the instance, and destroy only acts for the creating context. The reward
 * amount reaches the caller through callback_rewarded_video.
 */
package com.mileno.maintop;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.config.PxUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.heatonhead.fingerart.pro.R;

public class RefAD {

    /** M A I N >-------------------------------------------------------------------------------*/

    public static void Init(Context in_context) {

        // Both CreateBanner and CreateRewardedVideo call Init, so this flag makes
        // MobileAds.initialize run only once per process.
        if (_init) {
            return;
        }

        _init = true;

        MobileAds.initialize(in_context, "ca-app-pub-0000000000000000~0000000000");
    }

    /**
     * Besides destroying and hiding the view, this resets the container's layout to a zero margin,
     * where CreateBanner used a top margin of 10.
     */
    public static void DestoryBanner() {
        if (_mAdView != null) {
            // 배너 광고 종료합니다...
            _mAdView.destroy();
            _mAdView.setVisibility(View.GONE);
            if (adview_layout != null) {

                RelativeLayout.LayoutParams rp
                        = new RelativeLayout.LayoutParams(             // 레이아웃파람을 하나 만들어서
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);                  // 위치를 가운데로 맞추고.
                rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);     // 하단으로도 맞춘다.
                rp.setMargins(0, 0, 0, 0);

                adview_layout.setLayoutParams(rp);               // 그리고 adLayOut에 설정해버린다.
            }
            _mAdView = null;
        }
    }

    /**
     * Each call builds a new AdView and overwrites _mAdView, so DestoryBanner reaches only the
     * latest banner.
     */
    public static void CreateBanner(Activity activity) {

        Context in_context = activity.getBaseContext();

        Init(in_context);

        // Create an ad.
        _mAdView = new AdView(in_context);
        // SMART_BANNER lets the SDK size the banner to the screen width.
        _mAdView.setAdSize(AdSize.SMART_BANNER);
        _mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");

        // Every callback here only logs; the banner's lifecycle is not changed by load failures.
        _mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                PxUtil.log(">>>>>>>>>  admob banner: an ad finishes loading <<<<<<<<<<<");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        PxUtil.log("[FAIL] admob banner: an ad request fails! Something happened internally [" + errorCode);
                        break;

                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        PxUtil.log("[FAIL] admob banner: an ad request fails! the ad unit ID was incorrect [" + errorCode);
                        break;

                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        PxUtil.log("[FAIL] admob banner: an ad request fails! The ad request was unsuccessful due to network connectivity [" + errorCode);
                        break;

                    case AdRequest.ERROR_CODE_NO_FILL:
                        PxUtil.log("[FAIL] admob banner: an ad request fails! The ad request was successful, but no ad was returned due to lack of ad inventory [" + errorCode);
                        break;

                    default:
                        PxUtil.log("[FAIL] admob banner: an ad request fails! " + errorCode);
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when when an ad opens an overlay that
                // covers the screen.
                PxUtil.log("admob banner: an ad opens an overlay that covers the screen.");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                PxUtil.log("admob banner: the user has left the app.");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                PxUtil.log("admob banner: the user is about to return to the app after tapping on an ad.");
            }
        });

        adview_layout = (RelativeLayout) activity.findViewById(R.id.adView);
        // Without the container the AdView is created but never added or loaded, yet _mAdView
        // still holds it for DestoryBanner.
        if (adview_layout != null) {

            RelativeLayout.LayoutParams rp
                    = new RelativeLayout.LayoutParams(             // 레이아웃파람을 하나 만들어서
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            rp.addRule(RelativeLayout.CENTER_HORIZONTAL);                  // 위치를 가운데로 맞추고.
            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);     // 하단으로도 맞춘다.
            // setMargins takes pixels, so this is a 10-pixel top margin.
            rp.setMargins(0, 10, 0, 0);

            adview_layout.setLayoutParams(rp);               // 그리고 adLayOut에 설정해버린다.

            adview_layout.addView(_mAdView);

            // Start loading the ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            // The request is made only after the view is added to the container.
            _mAdView.loadAd(adRequest);
        }
    }

    /** V I D E O > -------------------------------------------------------------------------------*/

    public enum ShowVideoState {
        Error,
        UnknownError,
        TryToReload,
        Loading,
        Success
    }

    /**
     * Replaced by each ShowRewardedVideo call that gets past the reload check, and called from
     * onRewarded with the reward amount.
     */
    public static CALLBACK_REWARDED_VIDEO callback_rewarded_video = null;
    public interface CALLBACK_REWARDED_VIDEO {
        void success(int amount);
    }

    /**
     * Goes to None on create and to Loading when a load is requested. The listener then sets
     * Load_Failed or Load_Succeded.
     */
    enum LoadVideoState {
        None,
        Loading,
        Load_Failed,
        Load_Succeded
    }

    private static LoadVideoState _load_video_state = LoadVideoState.None;

    /**
     * A repeat call with the same context does nothing, while a different context destroys the old
     * instance before a new one is made.
     */
    public static void CreateRewardedVideo(Context context) {

        Init(context);

        if (_rewardedVideoAd != null) {
            if (context == _rewarded_context_when_created) {
                PxUtil.log("######## CreateRewardedVideo ######### already created!!!  so do nothing...");
                return;
            }
            PxUtil.log("--< forcely destory >--");
            // Passing the stored context makes DestoryRewardedVideo's context check pass, so the
            // old instance is really destroyed.
            DestoryRewardedVideo(_rewarded_context_when_created);
        }

        _rewarded_context_when_created = context;

        _rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);

        if (_rewardedVideoAd == null) {
            PxUtil.logError("[failed] MobileAds.getRewardedVideoAdInstance --> return null");
            return;
        }

        PxUtil.log("######## CreateRewardedVideo #########");

        _load_video_state = LoadVideoState.None;

        _rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem reward) {
                PxUtil.log("onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount());
                // Reward the user.

                if (callback_rewarded_video != null) {
                    callback_rewarded_video.success(reward.getAmount());
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                PxUtil.log("onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                PxUtil.log("onRewardedVideoAdClosed");
                // Starts the next load as soon as a video closes, so a later ShowRewardedVideo can
                // find one ready.
                loadRewardedVideoAd();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                PxUtil.log("onRewardedVideoAdFailedToLoad: errorCode <" + errorCode + ">");
                // Only ShowRewardedVideo reacts to this state, by starting a reload.
                _load_video_state = LoadVideoState.Load_Failed;
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                PxUtil.log("onRewardedVideoAdLoaded");
                _load_video_state = LoadVideoState.Load_Succeded;
            }

            @Override
            public void onRewardedVideoAdOpened() {
                PxUtil.log("onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                PxUtil.log("onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoCompleted() {
                PxUtil.log("onRewardedVideoCompleted");
            }
        });

        // The listener reloads only after a close, so without this first call no video would ever
        // load.
        loadRewardedVideoAd(); // 한번은 반드시 호출때려주셔야 됩니다.
    }

    private static void loadRewardedVideoAd() {
        if (_rewardedVideoAd == null) {
            PxUtil.log("[failed] loadRewardedVideoAd: _rewardedVideoAd == null");
            return;
        }
        _rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000002"
                , new AdRequest.Builder().build());
        _load_video_state = LoadVideoState.Loading;
        PxUtil.log("-------------loadRewardedVideoAd----------");
    }

    /**
     * Example: state Load_Failed gives a reload and TryToReload, keeping the old callback. A null
     * instance gives Error, and a loaded video is shown and gives Success. Otherwise the result is
     * Loading while a load is pending, and UnknownError for None, or for Load_Succeded when
     * isLoaded is false.
     */
    public static ShowVideoState ShowRewardedVideo(CALLBACK_REWARDED_VIDEO _callback) {

        if (_load_video_state == LoadVideoState.Load_Failed) {
            loadRewardedVideoAd();
            return ShowVideoState.TryToReload;
        }

        callback_rewarded_video = _callback;

        if (_rewardedVideoAd == null) {
            PxUtil.log("[failed] ShowRewardedVideo: _rewardedVideoAd == null");
            return ShowVideoState.Error;
        }

        if (_rewardedVideoAd.isLoaded()) {
            _rewardedVideoAd.show();
            return ShowVideoState.Success;
        }

        PxUtil.log("[failed] ShowRewardedVideo: <" + _load_video_state + ">");

        if (_load_video_state == LoadVideoState.Loading) {
            return ShowVideoState.Loading;
        }
        else {
            return ShowVideoState.UnknownError;
        }
    }

    /**
     * Does nothing until CreateRewardedVideo has made an instance.
     */
    public static void ResumeRewardedVideo(Context in_context) {
        if (_rewardedVideoAd != null) {
            _rewardedVideoAd.resume(in_context);
        }
    }

    public static void PauseRewardedVideo(Context in_context) {
        if (_rewardedVideoAd != null) {
            _rewardedVideoAd.pause(in_context);
        }
    }

    /**
     * A call from any context other than the creating one is ignored, so one screen cannot destroy
     * an instance another created.
     */
    public static void DestoryRewardedVideo(Context in_context) {
        if (_rewardedVideoAd != null) {

            if (in_context != _rewarded_context_when_created) {
                PxUtil.log("[DO NOT] -------------DestoryRewardedVideo--------- because of other Context!!!!");
                return;
            }

            _rewardedVideoAd.destroy(in_context);
            _rewardedVideoAd = null;

            PxUtil.log("-------------DestoryRewardedVideo---------");
        }
    }

    // ...  V A R S ...-------------------------------------------------------------------------------

    private static boolean _init = false;

    /**
     * The current banner; DestoryBanner sets it back to null.
     */
    private static AdView _mAdView = null;
    /**
     * The container found by CreateBanner, kept so DestoryBanner can reset its layout.
     */
    private static RelativeLayout adview_layout = null;

    private static RewardedVideoAd _rewardedVideoAd = null;
    /**
     * The context compared by reference in CreateRewardedVideo and DestoryRewardedVideo to decide
     * reuse and destroy.
     */
    private static Context _rewarded_context_when_created = null;
}
