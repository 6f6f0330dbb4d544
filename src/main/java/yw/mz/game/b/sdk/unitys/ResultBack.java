/*
 * Single-method callback interface that reports one boolean outcome to its caller.
 */
package yw.mz.game.b.sdk.unitys;

public interface ResultBack {
    void getResult(boolean state);
}
