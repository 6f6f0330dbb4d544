/*
 * Turns an error code string into a retry policy. erreCodeD parses the code and posts it to a
 * static handler, which runs erreBackDo. Network failures schedule a ten-minute retry, code 35 is
 * ignored, and third-party load failures re-preload at once until a fourth failure in a row, then
 * wait 90 s. Both delayed paths share the single one-shot slot of TimersTool.
 */
package yw.mz.game.b.util;

import android.os.Handler;
import android.os.Message;

import java.text.ParseException;
import java.util.Timer;

import yw.mz.game.b.Init;
import yw.mz.game.b.log.Debug;

public class ErreBackTool {


    private static String TAG= "ErreBackTool   ";
    /**
     * 0 是什么也不做
     * 1 接口关闭
     * 2 网络连接失败
     * 3 渠道关闭
     * 4 广告不存在
     * 5 广告控制器达到上限
     * 6 工程达到上限
     *
     *20 其他
     * **/
    public final static int IsClose = 1;
    public final static int IsNetFail = 2;
    public final static int IschannelClose =3;
    public final static int noThisAd =4;
    public final static int adCotrIsCeili =5;
    public final static int proJectIsCeili =6;
    public final static int Other =20;
    public static final int threeSdkFail=33;
    public static final int netConneFail=34;
    public static final int noNet=35;


    /**
     * A string that isn't an integer becomes 0, which, like codes 1, 3 to 6 and 20, has no branch
     * below and is only logged.
     */
    public static void erreCodeD(String erreCode){
        int mIntCode=0;
        try {
            mIntCode=Integer.parseInt(erreCode);
        }catch (Exception e){
            Debug.mPrintLog(TAG+"传过来的并不是数据字符串="+e.toString());
        }
        handler.sendEmptyMessage(mIntCode);
    }
    /**
     * Created at class load with no Looper argument, so it binds to the thread that first loads
     * this class and erreBackDo runs there after erreCodeD returns.
     */
    private static Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            erreBackDo(msg.what);
            Debug.mPrintLog(TAG+"接受的消息是="+msg.what);

        }
    };

    private static void erreBackDo(int erreCode) {
        switch (erreCode) {
            case netConneFail:
            case IsNetFail:
                // The counter returns false on the first three failures since its last reset and
                // true on the fourth.
                if (!MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.NOFIND_SERVERS_RESPONSE_TIMEOUT, false)) {
                    //10分钟后继续请求
                    Debug.mPrintLog(TAG + "找不到服务器或者连接服务器超时,连续三次的情况   启动定时器");
                    // setTimes drops the request while its one-shot timer is pending, so repeated
                    // failures or a pending 90 s retry keep this from stacking.
                    TimersTool.getInstance().setTimes(10 * 60 * 1000, new TimersTool.Back() {
                        @Override
                        public void back(Timer mTimer) {
                            Debug.mPrintLog(TAG + "启动没有网络回调=" + erreCode);
                            Init.getInstance(PubBean.getInstance().getAct()).preloadingVidos(null);
                            DataTools mDataTools = DataTools.getInstance(PubBean.getInstance().getAct());
                            String projectId = mDataTools.getString(constant.getDecode("UFJPSl9JRA=="), "");
                            String channelId = mDataTools.getString(constant.getDecode("Q0hBTk5FTF9JRA=="), "");
                            boolean  isToday=false;
                            try {
                                isToday = mDataTools.IsToday(mDataTools.getLong(constant.getDecode("U0FMRV9TVEFUVVM="), 0L));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Initialization reruns only when the stored time is not today; a
                            // ParseException leaves isToday false, so it reruns then too.
                            if (!isToday) {
                                Init.getInstance(PubBean.getInstance().getAct()).initialization(projectId, channelId);
                            }
                        }
                    });
                } else {
                    // This call resets the count and counts once, leaving 1, so two more failures
                    // take the timer path before this branch runs again.
                    MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.NOFIND_SERVERS_RESPONSE_TIMEOUT, true);
                    Debug.mPrintLog(TAG + "找不到服务器或者连接超时");
                }
                break;
            case noNet:
                Debug.mPrintLog(TAG + "没有网络不做处理");
                break;
            case threeSdkFail:
                // The first three failures preload again at once; the fourth resets the count to 1
                // and retries after 90 s instead.
                if(!MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.THRESDK_LOAD_ERROR, false)){
                    //预加载失败
                    Init.getInstance(PubBean.getInstance().getAct()).preloadingVidos(null);
                    Debug.mPrintLog(TAG + "第三方sdk连接失败回调");
                }else{
                    // 等一段时间后再重新预加载
                    MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.THRESDK_LOAD_ERROR,true);
                    Debug.mPrintLog(TAG + "第三方sdk预加载连续失败超过三次");
                    TimersTool.getInstance().setTimes(90 * 1000, new TimersTool.Back() {
                        @Override
                        public void back(Timer mTimer) {
                            Debug.mPrintLog(TAG + "第三方sdk连接失败后等一段时间启动");
                            Init.getInstance(PubBean.getInstance().getAct()).preloadingVidos(null);
                        }
                    });
                }
                break;
        }
    }

}
