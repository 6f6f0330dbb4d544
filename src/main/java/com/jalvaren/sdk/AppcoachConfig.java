package com.jalvaren.sdk;

/**
 * 设置AppCoachSdk的一些基本的属性，例如测试环境
 */
@Deprecated
public final class AppcoachConfig {

    /**
     * Starts as false; the only writer is the private method below.
     */
    private static boolean mDebug;

    /**
     * 测试环境切换
     *
     * @param debug 是否是测试状态 true: 是  false: 不是
     */
    @Deprecated
    private static void changeToTestingEnvironment(boolean debug) {
        mDebug = debug;
    }

    /**
     * 该SDK是否运行在测试的状态 true:  测试环境 false:  否
     *
     * @return 如上
     */
    @Deprecated
    public static boolean hasTestingEnvironment() {
        return mDebug;
    }

}
