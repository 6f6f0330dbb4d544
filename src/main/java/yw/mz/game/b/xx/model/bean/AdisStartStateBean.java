/*
 * Keeps the per-position ad switch and resend interval sent down as a static list, answers lookups
 * by position id, and copies the values for the ids in XstaticUtil.ids into DataTools storage so
 * other components can read them by key. setmList is the only place the list is replaced and
 * stored; cleanDATA resets the stored values without touching the list.
 */
package yw.mz.game.b.xx.model.bean;

import android.content.Context;

import java.util.ArrayList;

import yw.mz.game.b.log.Debug;
import yw.mz.game.b.util.DataTools;
import yw.mz.game.b.xx.model.XstaticUtil;

public class AdisStartStateBean {

	private static AdisStartStateBean mAdisStartStateBean;
	private static String TAG = "AdisStartStateBean   ";
	private String status;//0为开启广告，1为关闭广告
	
	private String id;
	private String sendSpaceTimes;//在此时间内重复发送数据 单位 秒
	
	private static ArrayList<AdisStartStateBean> mList;

	public AdisStartStateBean(String status, String id, String sendSpaceTimes) {
		super();
		this.status = status;
		this.id = id;
		this.sendSpaceTimes = sendSpaceTimes;
	}
	
	public AdisStartStateBean() {
		super();
	
	}
	
	public static AdisStartStateBean getInstance(){
		if (mAdisStartStateBean == null) {
			mAdisStartStateBean = new AdisStartStateBean();
		}
		return mAdisStartStateBean;
		
	}
	
	/**
	 * 判断是否某种广告打开
	 * @param style
	 * 里面填写id
	 * @return
	 */
	public boolean isStartThisStyleAD(String style){
		AdisStartStateBean bean = isStart(style);
		//0为开启广告，1为关闭广告 
		if (bean != null && "0".equals(bean.getStatus())) {
			return true;
		}
		return false;
	}
	
	/**
	 * 这种状态发送的时间间隔
	 * @param style
	 * @return
	 * 返回这种状态发送的时间间隔
	 */
	public int thisStyleSendSpaceTime(String style){
		AdisStartStateBean bean = isStart(style);
		if (bean == null) {
			return 0;
		}
		return Integer.parseInt(bean.getSendSpaceTimes());
	}
	
	/**
	 * A null or empty id, or a null or empty list, gives null; otherwise the first entry with a
	 * matching id is returned.
	 */
	private AdisStartStateBean isStart(String stye){
		if(stye == null || "".equals(stye)){
			return null;
		}
		if (mList == null || mList.size() == 0) {
			return null;
		}
		for (int i = 0; i < mList.size(); i++) {
			if(stye.equals(mList.get(i).getId())){
				return mList.get(i);
			}
		}
		
		return null;
	}
	
	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getSendSpaceTimes() {
		return sendSpaceTimes;
	}


	public void setSendSpaceTimes(String sendSpaceTimes) {
		this.sendSpaceTimes = sendSpaceTimes;
	}


	public static ArrayList<AdisStartStateBean> getmList() {
		return mList;
	}


	/**
	 * Passing null clears the list but leaves stored values as they were. Entries whose id is not
	 * in XstaticUtil.ids stay in the list but are not stored.
	 */
	public  static void setmList(Context mContext,ArrayList<AdisStartStateBean> mList) {
		AdisStartStateBean.mList = mList;
		//收到数据 保存每个广告位置的发送间隔和开启状态
		if (mList != null) {
			DataTools myDataTools = DataTools.getInstance(mContext);
			for (int i = 0; i < mList.size(); i++) {
				for (int j = 0; j < XstaticUtil.ids.length; j++) {
					if (mList.get(i).getId().equals(XstaticUtil.ids[j])) {
						String times = mList.get(i).getSendSpaceTimes();
						Debug.mPrintLog(TAG+"id="+mList.get(i).getId()+" timeLong="+mList.get(i).getSendSpaceTimes()+"   Status="+mList.get(i).getStatus());
						Debug.printLog(TAG+"id="+mList.get(i).getId()+" timeLong="+mList.get(i).getSendSpaceTimes()+"   Status="+mList.get(i).getStatus());
						// The interval is stored in milliseconds: "30" seconds becomes 30000, and
						// a null interval stores 3600000, one hour. When ids repeat, the last
						// matching entry in the list sets the stored values.
						myDataTools.setLong(XstaticUtil.sendSpaceTimes+XstaticUtil.ids[j], 
								times!=null?Long.parseLong(times)*1000:3600000L);
						String states = mList.get(i).getStatus();
						// The stored switch is true only for status exactly "0"; any other value,
						// including null, stores false.
						boolean states1 ="0".equals(states);
						myDataTools.setBool(XstaticUtil.stat+XstaticUtil.ids[j], states1);
					}
				}
			}
		}
	}
	/**
	 * 将所有广告位置置为关闭，发送间隔重置为一分钟
	 */
	public static void cleanDATA(Context mContext){
		// Each id gets key stat+id set to false and key sendSpaceTimes+id set to 60000.
		for (int j = 0; j < XstaticUtil.ids.length; j++) {
			DataTools myDataTools = DataTools.getInstance(mContext);
			myDataTools.setBool(XstaticUtil.stat+XstaticUtil.ids[j], false);
			myDataTools.setLong(XstaticUtil.sendSpaceTimes+XstaticUtil.ids[j], 1*60*1000);
		}
	}
}
