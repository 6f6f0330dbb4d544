/*
 * Entry point for splash ads. isShowAbleKP reports whether an ad is preloaded; if not, it loads ad
 * records from the database and starts a web view preload, throttled to once every 6 seconds. The
 * preload callback sets the shared ready flag that KPActivtityManager polls. show launches the
 * hosting activity with the orientation and ad type as extras.
 */
package yw.mz.game.b.views.KP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import yw.mz.game.b.db.DBTool;
import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.views.adFlyhiActivity;

public class KPManager {
    private static KPManager mKPMnager;
    private static Context mAct;
    String TAG = "KPManager   ";

    public static KPManager getInstance(Activity mActs) {
        mAct = mActs;
        if (mKPMnager == null) {
            mKPMnager = new KPManager();
        }
        return mKPMnager;
    }

    /**
     * The list is stored in PubBean before preloading starts. Only a successful preload sets the
     * ready flag; on failure only a log line is written and the flag stays false, so a later
     * isShowAbleKP call retries.
     */
    public void yjz(List<BeanData> listData) {
        PubBean.getInstance().setListDataKP(listData);
        final KPWebViewManager manager = KPWebViewManager.getInstance(mAct);
        manager.yjzVebView(listData, new KPYjzWebView.BCresult() {
            public void backResult() {
                if (manager.isPOk()) {
                    Debug.mPrintLog(TAG + "开屏广告预加载成功");
                    PubBean.getInstance().setShowAbleKP(true);

                } else {
                    Debug.mPrintLog(TAG + "开屏广告预加载失败 再次预加载");

                }
            }

        });
    }

    /**
     * The return value is the flag as it stands now, so a call that starts a preload still returns
     * false; the caller has to ask again later.
     */
    public boolean isShowAbleKP(INoDataBack noDataBace) {
        if (!PubBean.getInstance().isShowAbleKP()) {
            // The last attempt time is stored in DataTools under this key. For example, with a
            // last attempt at 10000 ms and now at 14000 ms the gap is 4000, which is not over
            // 6000, so nothing is loaded. A key that has never been set reads as 0, which lets the
            // first call through.
            if (System.currentTimeMillis() - DataTools.getInstance(mAct).getLong("YJZKPSHIJIANCUO", 0) > 6000) {
                DataTools.getInstance(mAct).setLong("YJZKPSHIJIANCUO", System.currentTimeMillis());
                List<BeanData> listData = DBTool.getInstance(mAct).getDateToBeanList(
                        6, DBTool.isUp);
                if (listData != null) {
                    yjz(listData);
                } else {
                    Debug.mPrintLog(TAG + "判断是否可以展示广告时，发现数据库没有广告数据");
                    noDataBace.noDataBack();
                }
            } else {
                Debug.mPrintLog(TAG + "判断过于频繁。广告还在加载中。。。");
            }

        }
        return PubBean.getInstance().isShowAbleKP();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set because the stored context is declared as a plain Context.
     */
    public void show(int hs) {
        Intent intent = new Intent(mAct, adFlyhiActivity.class);
        intent.putExtra("HengShu", hs);
        intent.putExtra("ad_type", 6);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAct.startActivity(intent);
    }

    public static interface INoDataBack {
        public void noDataBack();
    }
}
