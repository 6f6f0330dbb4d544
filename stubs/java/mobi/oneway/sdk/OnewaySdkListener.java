/*
 * Stand-in for the OneWay ad SDK's mobi.oneway.sdk.OnewaySdkListener (see OnewaySdk).
 */
package mobi.oneway.sdk;

public interface OnewaySdkListener {
    void onSdkReady(String placementId);

    void onSdkStart(String placementId);

    void onSdkFinish(String placementId);

    void onSdkError(String message);
}
