/*
 * Keeps one shared set of ad-network wrappers and routes preload and play requests to the wrapper
 * picked by `numId`. The constructor fetches every wrapper's own singleton with the same Activity.
 * `preloadingVidos` and `playVideo` then pick one wrapper per call through a switch on `numId`.
 * `playVideo` also uploads a "begin play" log through `NetMethead` once the wrapper's play call
 * returns. The host forwards resume, pause and destroy so the wrappers that need them are told.
 */
package yw.mz.game.b.sdk;

import android.app.Activity;

import java.util.HashMap;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.sdk.jalvaren.InitAppCache;
import yw.mz.game.b.sdk.dianview.InitDianView;
import yw.mz.game.b.sdk.duomeng.InitDuoMeng;
import yw.mz.game.b.sdk.googles.InitGoogle;
import yw.mz.game.b.sdk.oneway.InitOneWay;
import yw.mz.game.b.sdk.unitys.UnityInterstitial;
import yw.mz.game.b.sdk.vungles.InitVungle;
import yw.mz.game.b.sdk.yumi.InitYumi;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.util.constant;

public class InitGame {
    /**
     * Process-wide instance; once created, later `getInstance` calls return it unchanged.
     */
    private static InitGame adBean;

    private Activity mContext;
    private boolean pressShow;
    private boolean isunityOk;
    DataTools dataTool;

    UnityInterstitial unity;
    InitVungle vungle;
    InitDianView mInitDianView;
    InitYumi mYumi;
    InitAppCache mInitAppCache;
    InitDuoMeng mInitDuoMeng;
    InitGoogle mInitGoogle;
    InitOneWay mInitOneWay;

    /**
     * All eight wrappers are created eagerly here, so building `InitGame` also builds each
     * network's wrapper with this Activity.
     */
    private InitGame(Activity act) {
        this.mContext = act;
        dataTool = DataTools.getInstance(act);
        unity = UnityInterstitial.getInstance(act);
        vungle = InitVungle.getInstance(act);
        mInitDianView = InitDianView.getInstance(act);
        mYumi = InitYumi.getInstance(act);
        mInitAppCache = InitAppCache.getInstance(act);
        mInitDuoMeng = InitDuoMeng.getInstance(act);
        mInitGoogle = InitGoogle.getInstance(act);
        mInitOneWay = InitOneWay.getInstance(act);

    }

    /**
     * The Activity only matters on the first call; `mContext` keeps that first Activity even when
     * a later caller passes another.
     */
    public static InitGame getInstance(Activity act) {
        if (adBean == null) {
            adBean = new InitGame(act);
        }
        return adBean;
    }

    //--------------------------初始化/播放第三方广告-----------------------------
    // 预加载各平台视频
    public void preloadingVidos(Init.IPlayBack back, String projectId, String channelId, int numId) {

        Debug.mPrintLog("InitGame 预加载========appKey=" + projectId + "   channel=" + channelId + "  numID=" + numId);
        // An unmatched `numId` does nothing here and never calls `back`, unlike `playVideo`, which
        // fails it.
        switch (numId) {
            case constant.numId_Vungle:
                 vungle.init(projectId, back);
                break;
            case constant.numId_appcoach:
                mInitAppCache.init(back, projectId);
                break;
            case constant.numId_google:
                mInitGoogle.init(back, projectId, channelId);
                break;
            case constant.numId_unity:
                // The unity wrapper takes two calls on preload, `start` and then `isPlay`, both
                // given the same callback.
                unity.start(projectId, back);
                unity.isPlay(back);
                break;
            case constant.numId_DianView:
                mInitDianView.init(back, projectId, channelId);
                break;
            case constant.numId_YuMi:
                mYumi.init(back, projectId, channelId);
                break;
            case constant.numId_oneway_mobi:
                mInitOneWay.init(back, projectId, channelId);
                break;
            case constant.numId_DuoMeng:
                mInitDuoMeng.init(back, projectId, channelId);
                break;

        }
    }

    //视频播放
    public void playVideo(final Init.IPlayBack back, final int numId) {

        // Each matched case writes its own `numId` into this map, so the shared log below records
        // which network was asked to play.
        HashMap<String, Object> map = new HashMap<String, Object>();
        // An unmatched numId (no network named yet) fails the play and logs nothing.
        switch (numId) {
            case constant.numId_Vungle:
                vungle.playAd(back);
                map.put("numId", constant.numId_Vungle);
                break;
            case constant.numId_appcoach: //appcoach
                mInitAppCache.playVideos(back);
                map.put("numId", constant.numId_appcoach);
                break;
            case constant.numId_google:
                mInitGoogle.playVideo(back);
                map.put("numId", constant.numId_google);
                break;
            case constant.numId_unity:
                unity.show(back);
                map.put("numId", constant.numId_unity);
                break;
            case constant.numId_DianView:
                mInitDianView.playBuffers(back);
                map.put("numId", constant.numId_DianView);
                break;
            case constant.numId_YuMi:
                mYumi.playVideo(back);
                map.put("numId", constant.numId_YuMi);
                break;
            case constant.numId_oneway_mobi:  //oneWay
                mInitOneWay.playVideo(back);
                map.put("numId", constant.numId_oneway_mobi);
                break;
            case constant.numId_DuoMeng:
                mInitDuoMeng.playVideo(back);
                map.put("numId", constant.numId_DuoMeng);
                break;
            default:
                back.Fail(Init.NoData);
                return;

        }
        //公共参数   第三方SDK的日志上传
        Debug.mPrintLog("第三方SDK的日志上传");
        // These common fields are sent as soon as the wrapper's play call returns. They are sent
        // before the ad reports success or failure through `back`, so the entry marks the request
        // and not its outcome.
        map.put("eventMsg", constant.beginPlayVidos);
        map.put("sourceId", 1);
        map.put("eventType", constant.beginPlayVido);
        map.put("id", 0);
        map.put("eventTime", "" + constant.getNowDate());
        // The upload uses the Activity stored when the singleton was first built.
        NetMethead.getInstance(mContext).logCommit(map);

    }


    public void preloadingQP() {
    }

    public void qpShow() {
    }

    /**
     * Only the vungle and google wrappers take resume and pause, and only DuoMeng takes destroy;
     * the host Activity must forward these from its own lifecycle.
     */
    public void onResume() {
        vungle.onResume();
        mInitGoogle.onResume();
    }

    public void onPuse() {
        vungle.onPause();
        mInitGoogle.onPause();
    }

    public void onDestroy() {
        mInitDuoMeng.onDestroy();
    }
}
