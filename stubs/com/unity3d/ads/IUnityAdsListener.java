/*
 * Stand-in for the Unity Ads listener (the SDK is not served here): what the SDK tells the app.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
	void onUnityAdsReady(String placementId);

	void onUnityAdsStart(String placementId);

	void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

	void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
