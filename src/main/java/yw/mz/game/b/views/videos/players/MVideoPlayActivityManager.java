/*
 * Builds and runs the full-screen video ad screen inside a host Activity. onCreate stores the ad
 * data and orientation and starts a background check of the ad's H5 page. It then builds the view
 * tree in findView, hands the SurfaceView and seek bar to the shared Player, and posts a message
 * whose handler starts the movie file and reports the start. The host must forward onResume,
 * onRestart and onDestroy to this object. onDestroy clears the static flags isRuns,
 * Player.isPressTiao and Player.isFirst and fires the end callbacks. A screen observer pauses
 * playback on screen-off and resumes it on unlock.
 */
package yw.mz.game.b.views.videos.players;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.jsons.bean.BeanData;
import yw.mz.game.b.util.LogCommitUtiles;
import yw.mz.game.b.util.MoreThanNmuTools;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ScreenObserverUtile;
import yw.mz.game.b.util.ScreenObserverUtile.ScreenStateListener;
import yw.mz.game.b.util.StringTextUtil;
import yw.mz.game.b.util.constant;
import yw.mz.game.b.views.vidoqp.VideoQPView;
import yw.mz.game.b.views.vidoqp.VideoQPView.BCresult;

public class MVideoPlayActivityManager {
	private static final String TAG = "MVideoPlayActivityManager  ";
	/**
	 * Overwritten on every getInstance call, so every method works on the most recently passed
	 * Activity, even though the instance itself is created only once.
	 */
	private static Activity mAct;
	private static MVideoPlayActivityManager videoManager;
	private Player myPlayer;
	// 当前屏幕横竖屏
	private int hengOrShu;
	private SurfaceView surfaceView = null;
	private MySeekBar seekBar = null;
	private InputStream is;
	private BeanData beanData = null;
	/**
	 * True from onCreate until onDestroy; the H5 retry loop in yjzWebView stops reloading once
	 * this is false.
	 */
	public static boolean isRuns = false;
	private TextView tvTG;
	/**
	 * Copied from vdPauseStatus: 0 shows the skip label with a 5-second countdown, and any other
	 * value hides it.
	 */
	private int tiaoG;
	private ImageView iv;
	// 声音布尔值
	public static boolean ivIsCheck = false;
	ScreenObserverUtile screenOFandOn;
	private VideoQPView qpView;


	public static MVideoPlayActivityManager getInstance(Activity act) {
		mAct = act;
		if (videoManager == null) {
			videoManager = new MVideoPlayActivityManager();
		}
		return videoManager;
	}

	/**
	 * Orientation 0 lays the player out as portrait in findView, and any other value lays it out
	 * full-height; onResume treats only 1 as landscape.
	 */
	public void onCreate(BeanData beanDatas, int orientation) {
		hengOrShu = orientation;
		isRuns = true;
		beanData = beanDatas;
		if (beanData.getVdPauseStatus() != 0) {
			tiaoG = beanData.getVdPauseStatus();
			Debug.mPrintLog("MVideoPlayActivityManager  getVdPauseStatus()不为空有数据    可以跳过视频 "
					+ beanData.getVdPauseStatus());
		} else {
			tiaoG = 0;
		}
		screenOFandOn = new ScreenObserverUtile(mAct);
		Debug.mPrintLog("MVideoPlayActivityManager   +id++" + beanData.getId());
		Debug.mPrintLog("MVideoPlayActivityManager   +url++" + beanData.getVdPich5Url());
//		验证加载h5网页
		qpView = VideoQPView.getInstance(mAct);
		yjzWebView();

		// Must run before CreatSurface below, because it creates the surfaceView and seekBar that
		// are handed to the Player.
		findView(mAct);
		Player.isFirst = true;
		myPlayer = Player.getIntance(mAct, beanData);
		myPlayer.CreatSurface(surfaceView, seekBar);
		Player.getIntance(mAct, beanData).setMediePlay();
		// Playback itself starts in the handler about 20 ms later on the same looper, not inside
		// onCreate.
		hander.postDelayed(new Runnable() {

			@Override
			public void run() {
				hander.sendEmptyMessage(0);
			}
		}, 20);

		screenOFandOn.startObserver(new ScreenStateListener() {

			@Override
			public void onUserPresent() {
				Debug.mPrintLog("MVideoPlayActivityManager    onUserPresent 开屏");
				// Playback resumes on unlock only while the app is in the foreground, so unlocking
				// over another app does not start sound, and, as in onRestart, not after a skip.
				if(!constant.isBackGra(mAct) && !Player.isPressTiao){
					myPlayer.start();
				}
			}

			@Override
			public void onScreenOn() {

			}

			@Override
			public void onScreenOff() {
				Debug.mPrintLog("MVideoPlayActivityManager    onScreenOff 锁屏");
				// Screen-off always pauses; the unlock branch above decides whether playback
				// resumes.
				myPlayer.pauseScreeOFF();

			}
		});
	}

//判断h5视频加载是否正常
	private void yjzWebView() {
		// Marks the page as not ready, then loads the H5 URL. On failure it reloads as long as
		// isMoreThanCi(VIDO_WEBVIEW, false) returns true and the screen is still running, so
		// retries are bounded by that counter.
		qpView.setPOk(false);
		qpView.getView(beanData.getVdPich5Url(), new BCresult() {
			
			@Override
			public void backResultss(boolean flag, boolean isNetFail) {
				Debug.mPrintLog("MVideoPlayActivityManager  网页加载成功否flag=" +flag);
				if(flag){
					MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.VIDO_WEBVIEW, true);
				}else{
					if(MoreThanNmuTools.getInstance().isMoreThanCi(MoreThanNmuTools.VIDO_WEBVIEW, false)){
						if(isRuns){
						yjzWebView();
						}
					}
				}
				
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Player player;
			Debug.mPrintLog("MVideoPlayActivityManager  showVideo    用于播放视频地址"
					+ beanData.getMovie_files());
			if (beanData.getMovie_files() != null
					&& !"".equals(beanData.getMovie_files())) {
				player = Player.getIntance(mAct, beanData);

				player.playPath(beanData.getMovie_files());
				Debug.mPrintLog("MVideoPlayActivityManager  视频播放开始  player.playPath");
				// A null id also passes this test, because only the empty string is excluded.
				if (!"".equals(beanData.getId())) {
					
					Debug.mPrintLog("MVideoPlayActivityManager   mz视频开始播放         ggid="
							+ beanData.getId());
					if(PubBean.getInstance().getmOnListenerVideo()!=null){
						PubBean.getInstance().getmOnListenerVideo().onPlayStart();
					}
					LogCommitUtiles.commitVideoPlayBegin(beanData);
					if ((beanData.getAdSource() != null)
							&& !("0".equals(beanData.getAdSource()))
							&& (beanData.getPlaystart() != null)
							&& !"".equals(beanData.getPlaystart())) {
						constant.getListUrl(beanData.getPlaystart(), mAct);
					}
				}
			} else {
				Debug.mPrintLog("MVideoPlayActivityManager    视频播放的地址为空！！！");
				mAct.finish();
			}
		}
	};
	/**
	 * Skip handler: only the first tap pauses and sets Player.isPressTiao; that flag then blocks
	 * the resume in onRestart and on unlock.
	 */
	View.OnClickListener onClicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Debug.mPrintLog("MVideoPlayActivityManager  点击跳过视频");
			if (!Player.isPressTiao) {
				myPlayer.pause();
				Player.isPressTiao = true;
			}

		}
	};

	/**
	 * Sound follows the static ivIsCheck: true calls openVoece and false calls closeVoece, and the
	 * icon is redrawn from the same value before and after.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doVoiceAndchangeIV(ivIsCheck);
			if (ivIsCheck) {
				myPlayer.openVoece();
				Debug.mPrintLog("MVideoPlayActivityManager  开启声音");

			} else {
				myPlayer.closeVoece();
				Debug.mPrintLog("MVideoPlayActivityManager  关闭声音");
			}
			doVoiceAndchangeIV(ivIsCheck);
		}
	};

	@SuppressLint("ResourceAsColor")
	private void findView(Activity act) {
		RelativeLayout parents = new RelativeLayout(mAct.getApplicationContext());
		parents.setBackgroundColor(Color.BLACK);
		LayoutParams parentsRL = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		act.setContentView(parents, parentsRL);
		int h=0;
		WindowManager wm = (WindowManager) mAct.getSystemService(Context.WINDOW_SERVICE);
//1是横屏
		if (hengOrShu==0) {//竖屏状态
			int width = wm.getDefaultDisplay().getWidth();
			// Portrait height is three fifths of the screen width, e.g. a width of 1080 gives 648
			// px; landscape fills the parent.
			h = width *3/5;
		}else{//横屏
			h = LayoutParams.MATCH_PARENT;
		}
		RelativeLayout pRl = new RelativeLayout(mAct.getApplicationContext());
		pRl.setBackgroundColor(Color.parseColor("#FFFFFF"));
		LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
				h);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		parents.addView(pRl, p);

		surfaceView = new SurfaceView(mAct.getApplicationContext());
		LayoutParams sur = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		sur.addRule(RelativeLayout.CENTER_IN_PARENT);
		pRl.addView(surfaceView, sur);

		// The seek bar sits in its own wrapper pinned to the bottom of the video area with a 10 px
		// bottom margin.
		seekBar = new MySeekBar(mAct.getApplicationContext());// 新建对象
		seekBar.setOnSeekBarChangeListener(SeekBarLinstener);
		LayoutParams seekP = new LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

		RelativeLayout seekParents = new RelativeLayout(mAct.getApplicationContext());
		LayoutParams seekParentsParm = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		seekParentsParm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		seekParentsParm.setMargins(0, 0, 0, 10);
		seekParents.addView(seekBar, seekP);
		pRl.addView(seekParents, seekParentsParm);
		
		iv = new ImageView(act.getApplicationContext());
		// Loads the icon from assets first and falls back to the drawable named fly_audio_on if
		// the asset cannot be opened.
		try {
			is = act.getAssets().open("FlyhiFile/fly_audio_on.png");
			iv.setImageBitmap(BitmapFactory.decodeStream(is));
		} catch (IOException e) {
			iv.setImageResource(constant.getIntResous(mAct, "drawable", "fly_audio_on"));
			Debug.mPrintLog("MVideoPlayActivityManager  获取assets资源异常"+e.toString());
		}
		iv.setOnClickListener(clickListener);
		LayoutParams ivParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivParams.setMargins(0, 35, 50, 0);
		pRl.addView(iv, ivParams);

		tvTG = new TextView(act.getApplicationContext());
		// The countdown runs only when skipping is allowed; a hidden label never becomes
		// clickable.
		if(tiaoG == 0){
			countDown(5000);
			tvTG.setVisibility(View.VISIBLE);
		}else{
//			不显示跳过
			tvTG.setVisibility(View.GONE);
		}
		LayoutParams tvTGparms = new LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tvTGparms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tvTGparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tvTGparms.setMargins(50, 35, 0, 0);
		tvTG.setText("5|"+StringTextUtil.tiaoGuo);
		tvTG.setOnClickListener(onClicListener);
		// Stays unclickable until countDown reaches zero.
		tvTG.setClickable(false);
		tvTG.setTextColor(Color.WHITE);
		try {
			tvTG.setBackgroundDrawable(constant
					.InputStream2Drawable(act.getAssets().open("FlyhiFile/fly_skip.png")));
			tvTG.setPadding(15, 0, 15, 0);
		} catch (IOException e) {
			tvTG.setBackgroundResource(constant.getIntResous(mAct, "drawable", "fly_skip"));
			tvTG.setGravity(Gravity.CENTER);
			Debug.mPrintLog("MVideoPlayActivityManager  获取assets资源异常"+e.toString());
		}
		pRl.addView(tvTG, tvTGparms);

	}

	int nowTime;

	/**
	 * Ticks once per second from the given milliseconds. Starting from 5000, it shows 5, 4, 3, 2
	 * and 1 at one-second steps, then the bare label, and enables the click about 5 seconds after
	 * the first post.
	 */
	private void countDown(int time) {
		nowTime = time;
		final Handler mHandler = new Handler();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				if (nowTime <= 0) {
					tvTG.setText(""+StringTextUtil.tiaoGuo);
					tvTG.setClickable(true);
				} else {
					int now = nowTime / 1000;
					tvTG.setText(now+"|"+StringTextUtil.tiaoGuo);
					nowTime -= 1000;
					mHandler.postDelayed(this, 1000);
				}
			}
		};
		mHandler.post(runnable);// 启动

	}

	/**
	 * false shows the sound-on icon and true the sound-off icon, each falling back to the drawable
	 * of the same name when the asset cannot be opened.
	 */
	private void doVoiceAndchangeIV(boolean doVoice) {
		if (!doVoice) {
			try {
				InputStream is = mAct.getAssets().open("FlyhiFile/fly_audio_on.png");
				iv.setImageBitmap(BitmapFactory.decodeStream(is));
			} catch (IOException e) {
				iv.setImageResource(constant.getIntResous(mAct, "drawable", "fly_audio_on"));
				Debug.mPrintLog("MVideoPlayActivityManager  获取assets资源异常"+e.toString());
			}
		} else {
			try {
				InputStream is = mAct.getAssets().open(
						"FlyhiFile/fly_audio_off.png");
				iv.setImageBitmap(BitmapFactory.decodeStream(is));
			} catch (IOException e) {
				iv.setImageResource(constant.getIntResous(mAct, "drawable", "fly_audio_off"));
				Debug.mPrintLog("MVideoPlayActivityManager  获取assets资源异常"+e.toString());
			}
		}
	}

	/**
	 * Requests landscape for 1 and portrait otherwise, and requests it only when the current
	 * request differs.
	 */
	public void onResume() {
		Debug.mPrintLog("MVideoPlayActivityManager  onResume  hs="+hengOrShu);
		if (hengOrShu == 1) {
			if (mAct.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (mAct.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

	}

	/**
	 * Reports onPlaySuccess and playEnd on every destroy, whether the video finished or was
	 * skipped; VidoManager's playEnd turns this into playBack.Suc.
	 */
	public void onDestroy() {
		Player.isPressTiao = false;
		isRuns = false;
		Player.isFirst = false;
		qpView.stopWebLoading();
		screenOFandOn.shutdownObserver();
		Debug.mPrintLog("MVideoPlayActivityManager  onDestroy");
		if(PubBean.getInstance().getmOnListenerVideo()!=null){
			PubBean.getInstance().getmOnListenerVideo().onPlaySuccess();
		}
		if(PubBean.getInstance().getMePlayState()!=null){
			PubBean.getInstance().getMePlayState().playEnd();
		}
		
	}

	/**
	 * Reattaches the surface and resumes after 10 ms, unless the user has already skipped.
	 */
	public void onRestart() {
		Debug.mPrintLog("MVideoPlayActivityManager  onRestart");
		if(!Player.isPressTiao){
			Player.getIntance(mAct, beanData).CreatSurface(surfaceView, seekBar);
			hander.postDelayed(new Runnable() {

				@Override
				public void run() {
					Player.getIntance(mAct, beanData).start();
				}
			}, 10);
		}

	}

	OnSeekBarChangeListener SeekBarLinstener = new OnSeekBarChangeListener() {

		// Target position in milliseconds, computed on every change and applied only when dragging
		// stops.
		int progress;

		// 进度条停止拖拽
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Player.mediaPlayer.seekTo(progress);
		}

		// 进度条开始拖拽
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// 进度条拖拽进度改变
		@Override
		public void onProgressChanged(
				SeekBar seekBar, int progresss, boolean fromUser) {

			// E.g. a 60000 ms duration at progress 50 of max 100 gives 60000*50/100 = 30000 ms.
			int i = Player.mediaPlayer.getDuration();// 视频总时长
			// 视频总时间*改变的进度/进度条最大像素 = 需要拖到的位置
			progress = i * progresss / seekBar.getMax();
			Debug.mPrintLog("MVideoPlayActivityManager  " + "arg0 =" + progresss
					+ "  this.progress=" + progress);
		};

	};
	
}
