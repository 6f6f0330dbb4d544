package com.jalvaren.sdk.view;

/**
 * AutoFlingView 翻页及手势的回调
 */
public interface OnPageChangedListener {

    /**
     * 用户开始拖动
     */
    void onPageGestureStart();

    /**
     * 拖动中
     *
     * @param distanceX 横向移动的距离（像素）
     */
    void onPageGestureMoving(int distanceX);

    /**
     * 拖动结束
     */
    void onPageGestureEnd();

    /**
     * 当前页变化
     *
     * @param screenNumber 当前页的序号
     */
    void onPageChanged(int screenNumber);
}
