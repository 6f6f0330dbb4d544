/*
 * Plays a video described by the MZBeanData passed in the intent under "beanData", full screen and
 * in landscape, with a layout built entirely in code. onCreate reads the pause status, builds the
 * views, hands the surface and seek bar to Player, calls setMediePlay, then 20 ms later posts a
 * message whose handler starts playPath and reports a start event through NetMethead. A screen
 * observer pauses playback when the screen turns off and calls start when the user unlocks.
 * onRestart hands the surface back to the player and restarts playback. The back key is swallowed,
 * so the activity closes only through finish().
 */
package yw.mz.game.b.views.videos.players;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.net.NetMethead;
import yw.mz.game.b.net.jsons.bean.MZBeanData;
import yw.mz.game.b.util.PubBean;
import yw.mz.game.b.util.ScreenObserverUtile;
import yw.mz.game.b.util.ScreenObserverUtile.ScreenStateListener;
import yw.mz.game.b.util.constant;

public class VideoPlayTestActivity extends Activity {

	private final static String TAG = "VideoPlayTestActivity  ";

	private SurfaceView surfaceView = null;
	private MySeekBar seekBar = null;
	private MZBeanData beanData = null;

	private ImageView iv;
	private InputStream is;

	/**
	 * True while sound is off: the click listener sets it when calling closeVoece and clears it
	 * when calling openVoece.
	 */
	private boolean ivIsCheck;

	private TextView tvTG;

	private Player myPlayer;
	/**
	 * Parsed from getVdPauseStatus(); 0 (including a null or empty status) shows the label with
	 * the 5-second countdown, and any other value hides it.
	 */
	private int tiaoG;

	/**
	 * Milliseconds left in the label countdown, decreased by 1000 on each tick.
	 */
	int nowTime;

	ScreenObserverUtile screenOFandOn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 请求隐藏标签栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 请求全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 请求屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 获取跳过状态

		beanData = (MZBeanData) getIntent().getSerializableExtra("beanData");

		// A non-empty status must be a decimal integer string, or Integer.parseInt throws and
		// onCreate fails.
		if (beanData.getVdPauseStatus() != null
				&& !beanData.getVdPauseStatus().equals("")) {
			tiaoG = Integer.parseInt(beanData.getVdPauseStatus());
			Debug.mPrintLog(TAG + "getVdPauseStatus()不为空有数据    可以跳过视频 "
					+ beanData.getVdPauseStatus());
		} else {
			tiaoG = 0;
		}
		screenOFandOn = new ScreenObserverUtile(this);

		Debug.mPrintLog(TAG + " +id++" + beanData.getId());
		Debug.mPrintLog(TAG + " +url++" + beanData.getVdPich5Url());
		//编辑界面
		findView();

		// The surface and seek bar are handed to the player before the delayed message below calls
		// playPath on it.
		myPlayer = Player.getIntance(VideoPlayTestActivity.this,
				beanData);

		myPlayer.CreatSurface(surfaceView, seekBar);
		Player.getIntance(VideoPlayTestActivity.this, beanData)
				.setMediePlay();
		// The message what value is ignored by the handler; any message starts playback.
		hander.postDelayed(new Runnable() {
			@Override
			public void run() {
				hander.sendEmptyMessage(0);
			}
		}, 20);

		//屏幕锁屏开屏监听
		screenOFandOn.startObserver(new ScreenStateListener() {

			/**
			 * 亮屏
			 */
			@Override
			public void onScreenOn() {

			}

			/**
			 * 灭屏
			 */
			@Override
			public void onScreenOff() {
				Debug.mPrintLog(TAG + "  onScreenOff 锁屏");
				myPlayer.pauseScreeOFF();
			}

			/**
			 * 开锁
			 */
			@Override
			public void onUserPresent() {
				Debug.mPrintLog(TAG + "  onUserPresent 开屏");
				myPlayer.start();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Debug.mPrintLog(TAG + "showVideo    " + "用于播放视频地址"
					+ beanData.getMovie_files());

			// With no movie path the activity finishes at once instead of playing.
			if (beanData.getMovie_files() == null
					|| "".equals(beanData.getMovie_files())) {
				Debug.mPrintLog(TAG + "  " + "视频播放的地址为空！！！");
				finish();
			} else {
				Player player = Player.getIntance(VideoPlayTestActivity.this,
						beanData);
				player.playPath(beanData.getMovie_files());
				Debug.mPrintLog(TAG + "视频播放开始" + " " + " player.playPath");
				// 上报视频开始播放事件
				if (!"".equals(beanData.getId())) {
					Debug.mPrintLog(TAG + " mz视频开始播放"
							+ "         ggid=" + beanData.getId());
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("numId", constant.numId_MZ);
					map.put("id", Integer.parseInt(beanData.getId()));
					map.put("sourceId", 1);
					map.put("eventMsg", constant.beginPlayVidos);
					map.put("eventType", constant.beginPlayVido);
					map.put("eventTime", "" + constant.getNowDate());
					NetMethead.getInstance(PubBean.getInstance().getAct()).logCommit(map);
				}
			}
		}
	};

	// 进入应用界面布局

	@SuppressLint("ResourceAsColor")
	private void findView() {
		// Root is white and fills the window; the surface is centred with full width, and its
		// height follows its content.
		RelativeLayout pRl = new RelativeLayout(getApplicationContext());
		pRl.setBackgroundColor(Color.parseColor("#FFFFFF"));
		LayoutParams p = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setContentView(pRl, p);

		// 视频播放界面
		surfaceView = new SurfaceView(getApplicationContext());
		LayoutParams sur = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		sur.addRule(RelativeLayout.CENTER_IN_PARENT);
		pRl.addView(surfaceView, sur);

		// 手动进度条
		seekBar = new MySeekBar(getApplicationContext());
		seekBar.setOnSeekBarChangeListener(SeekBarLinstener);

		LayoutParams seekP = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// The seek bar sits in its own container aligned to the bottom with a 50 px bottom margin,
		// since setMargins takes pixels.
		RelativeLayout seekParents = new RelativeLayout(getApplicationContext());
		LayoutParams seekParentsParm = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		seekParentsParm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		seekParentsParm.setMargins(0, 0, 0, 50);
		seekParents.addView(seekBar, seekP);

		pRl.addView(seekParents, seekParentsParm);

		// 获取声音切换按钮
		iv = new ImageView(getApplicationContext());
		try {
			is = getAssets().open("mz_audio_on.png");
			iv.setImageBitmap(BitmapFactory.decodeStream(is));
		} catch (IOException e) {
			Debug.mPrintLog(TAG + " 获取assets资源异常" + e.toString());
		}

		iv.setOnClickListener(clickListener);
		LayoutParams ivParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Sound toggle in the top-right corner, 35 px from the top and 50 px from the right.
		ivParams.setMargins(0, 35, 50, 0);
		pRl.addView(iv, ivParams);

		//跳过
		tvTG = new TextView(getApplicationContext());
		if (tiaoG == 0) {
			// countDown only posts its first tick, which runs after findView returns and replaces
			// the "5|跳过" text set below with the same value.
			countDown(5 * 1000);
			tvTG.setVisibility(View.VISIBLE);
		} else {
			tvTG.setVisibility(View.GONE);
		}
		LayoutParams tvTGparms = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		tvTGparms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tvTGparms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tvTGparms.setMargins(50, 35, 0, 0);
		tvTG.setText("5" + "|" + "跳过");
		tvTG.setOnClickListener(onClicListener);
		// Must follow setOnClickListener, which makes the view clickable again; this keeps the
		// label inert until the countdown reaches zero.
		tvTG.setClickable(false);
		tvTG.setTextColor(Color.WHITE);

		try {
			InputStream iput = getAssets().open("mz_skip.png");
			Drawable mD = constant.InputStream2Drawable(iput);
			tvTG.setBackgroundDrawable(mD);
			tvTG.setPadding(15, 0, 15, 0);
		} catch (IOException e) {
			Debug.mPrintLog(TAG + " 获取assets资源异常" + e.toString());
		}

		pRl.addView(tvTG, tvTGparms);
	}

	//倒计时，结束后跳过按钮可点击
	private void countDown(int time) {
		// Each tick shows nowTime / 1000 and then subtracts 1000: with 5000 the label reads 5, 4,
		// 3, 2, 1, and the sixth tick, about 5 seconds after the first, shows "跳过" and makes the
		// label clickable.
		nowTime = time;
		final Handler mHandler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// handler自带方法实现定时器
				if (nowTime <= 0) {
					tvTG.setText("跳过");
					tvTG.setClickable(true);
				} else {
					int now = nowTime / 1000;

					tvTG.setText(now + "|" + "跳过");
					nowTime = nowTime - 1000;
					mHandler.postDelayed(this, 1000);
				}
			}
		};
		mHandler.post(runnable);
	}

	/**
	 * 改变声音开关的图片
	 * */
	private void doVoiceAndchangeIV(boolean doVoice) {
		try {
			// false loads mz_audio_on.png and true loads mz_audio_off.png, so the icon tracks the
			// ivIsCheck (muted) state passed in.
			if (!doVoice) {
				iv.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(
						"mz_audio_on.png")));
			} else {
				iv.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(
						"mz_audio_off.png")));
			}
		} catch (IOException e) {
			Debug.mPrintLog(TAG + "VideoPlayActivity 获取assets资源异常"
					+ e.toString());
		}
	}

	/**
	 * The skip label's listener pauses the player; it fires only after countDown has made the
	 * label clickable.
	 */
	OnClickListener onClicListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Debug.mPrintLog(TAG + "点击跳过视频");
			myPlayer.pause();
		}
	};

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The final call after the flag flips sets the icon to match the new state: muting
			// shows the off image, unmuting shows the on image.
			doVoiceAndchangeIV(ivIsCheck);
			if (ivIsCheck) {
				ivIsCheck = false;
				myPlayer.openVoece();
				Debug.mPrintLog(TAG + "VideoPlayActivity 开启声音");

			} else {
				ivIsCheck = true;
				myPlayer.closeVoece();
				Debug.mPrintLog(TAG + "VideoPlayActivity 关闭声音");
			}
			doVoiceAndchangeIV(ivIsCheck);
		}
	};

	SeekBar.OnSeekBarChangeListener SeekBarLinstener = new SeekBar.OnSeekBarChangeListener() {

		// Last target position in milliseconds, kept between callbacks so the seek happens only
		// when the drag ends.
		int progress;

		// 开始拖动
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// 拖动中
		@Override
		public void onProgressChanged(SeekBar seekBar, int p,
				boolean fromUser) {
			// Maps the bar position to a time: p = 50 with max 100 and a 30000 ms duration gives
			// 15000. fromUser is ignored, so changes made in code also update this value.
			progress = p * Player.mediaPlayer.getDuration()
					/ seekBar.getMax();

			Debug.mPrintLog("arg0 =" + p + "  this.progress=" + progress);
		}

		// 拖动结束
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks once, on release, to the last position computed while dragging.
			Player.mediaPlayer.seekTo(progress);

		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		Debug.mPrintLog("横竖屏切换了");
	}

	@Override
	protected void onResume() {
		Debug.mPrintLog("VideoPlayTestActivity onResume");
		// Forces landscape on every resume when another orientation is requested; this is set
		// before super.onResume().
		int curConfig_ = getRequestedOrientation();
		if (curConfig_
				!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Debug.mPrintLog("VideoPlayTestActivity onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Debug.mPrintLog("VideoPlayTestActivity onPause");
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Debug.mPrintLog("VideoPlayTestActivity onPostResume");

	}

	@Override
	protected void onStart() {
		super.onStart();
		Debug.mPrintLog("VideoPlayTestActivity onStart");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug.mPrintLog("VideoPlayTestActivity onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Debug.mPrintLog("VideoPlayTestActivity onRestart");
		// Passes the surface view and seek bar to the player again after the activity was stopped,
		// then starts playback 10 ms later on the main handler.
		Player.getIntance(VideoPlayTestActivity.this, beanData)
				.CreatSurface(surfaceView, seekBar);
		hander.postDelayed(new Runnable() {
			@Override
			public void run() {
				Player.getIntance(VideoPlayTestActivity.this, beanData).start();
			}
		}, 10);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns true, so it neither closes the activity nor reaches the
		// superclass; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
