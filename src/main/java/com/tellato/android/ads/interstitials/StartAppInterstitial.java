/*
 * Wraps one StartApp interstitial and a batch of StartApp native ads behind the interstitial,
 * end-screen and native-ad interfaces. The constructor starts both loads. The shared listener
 * field sets or clears the available flag as interstitial loads succeed or fail, while the
 * native-ad callback stores the batch. show and showWithAction clear the flag and immediately
 * request the next interstitial, and getNativeAds and render yield nothing until the native batch
 * arrives.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;
import com.tellato.android.ads.R;
import com.tellato.android.ads.nativeads.NativeAdContainer;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;
import java.util.List;

public class StartAppInterstitial implements NativeAds, ShowInterstital, ShowInterstitalEnd {
	public StartAppInterstitial(final Activity activity, StartAppAd startAppAd,
			StartAppNativeAd startAppNativeAd) {
		this.activity = activity;
		this.startAppAd = startAppAd;
		this.startAppNativeAd = startAppNativeAd;

		// Preload a batch of native ads with their bitmaps
		this.startAppNativeAd
				.loadAd(
						new NativeAdPreferences()
								.setAdsNumber(TOTAL_NATIVE_TO_LOAD)
								.setAutoBitmapDownload(true)
								.setImageSize(
										NativeAdPreferences.NativeAdBitmapSize.SIZE100X100),
						new AdEventListener() {

							@Override
							public void onReceiveAd(Ad ad) {
								// Replaces the stored list with the whole loaded batch; until this
								// runs nativeAds is null, so getNativeAds returns an empty list
								// and render adds nothing.
								nativeAds = StartAppInterstitial.this.startAppNativeAd
										.getNativeAds();
							}

							@Override
							public void onFailedToReceiveAd(Ad ad) {
								CCLog.w("Error while loading Ad");
							}
						});

		// listener is a field initializer, so it is already set when the constructor body runs
		// here; available stays false until this request succeeds.
		StartAppInterstitial.this.startAppAd.loadAd(listener);
		CCLog.i("StartAppInterstitial init");
	}

	@Override
	public boolean isAvailable() {
		CCLog.i("StartAppInterstitial available:" + available);
		return available;
	}

	@Override
	public boolean show(Activity activity) {
		CCLog.i("StartAppInterstitial show interstitial");
		// Cleared before showing so isAvailable reports false until onReceiveAd fires for the
		// request made below; true is returned whether or not an ad was ready.
		available = false;
		startAppAd.showAd();
		startAppAd.loadAd(listener);

		return true;
	}

	@Override
	public boolean showEnd(Activity activity, final EndAdListener listener) {
		// The listener parameter shadows the listener field; its onClick runs right after the back
		// press is passed on, without waiting for any ad callback.
		startAppAd.onBackPressed();

		listener.onClick();

		return true;
	}

	@Override
	public List<NativeAdContainer> getNativeAds() {
		List<NativeAdContainer> nativeAdsContainer = new ArrayList<NativeAdContainer>();

		if (nativeAds != null) {
			for (NativeAdDetails details : nativeAds) {
				nativeAdsContainer.add(new NativeAdContainer(details));
			}
		}

		return nativeAdsContainer;
	}

	@Override
	public boolean showWithAction(Activity activity,
			final ActionAdListener actionAdListener) {
		if (isAvailable()) {
			// The action runs when the ad is not displayed, when it is hidden and when it is
			// clicked. The caller continues only from these callbacks. As in show, the flag is
			// cleared and a new ad requested, so the ad shown here is not reported ready again.
			available = false;
			startAppAd.showAd(new AdDisplayListener() {

				@Override
				public void adNotDisplayed(Ad ad) {
					actionAdListener.startAction();
				}

				@Override
				public void adHidden(Ad ad) {
					actionAdListener.startAction();
				}

				@Override
				public void adDisplayed(Ad ad) {
				}

				@Override
				public void adClicked(Ad ad) {
					actionAdListener.startAction();
				}
			});
			startAppAd.loadAd(listener);
			return true;
		} else {
			// No ad is ready: a new one is requested, the action listener is not called, and false
			// is returned.
			StartAppInterstitial.this.startAppAd.loadAd(listener);
			return false;
		}
	}

	@Override
	public void render(final Context context, LinearLayout layout) {
		if (nativeAds != null && nativeAds.size() > 0) {

			// Height of the ad section is 140dp.
			int baseHeightDp = 140;
			float scale = context.getResources().getDisplayMetrics().density;
			// Converts dp to pixels and truncates, e.g. density 1.5 gives 140 * 1.5 = 210 px and
			// density 2.0 gives 280 px.
			int baseHeightPx = (int) (baseHeightDp * scale);

			layout.setLayoutParams(new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, baseHeightPx));

			CCLog.i("StartAppInterstitial render native ads");

			LayoutInflater inflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// Inflating with a root attaches the inflated views to it and returns that root, so
			// the lookup below searches inside layout.
			View renderedAdsLayout = inflater.inflate(
					R.layout.natvie_ad_render, layout);
			LinearLayout nativeAdLayout = (LinearLayout) renderedAdsLayout
					.findViewById(R.id.layoutAds);

			for (final NativeAdDetails details : nativeAds) {
				// An impression is sent for each ad every time render lays it out.
				details.sendImpression(context);

				// attachToRoot is false so the parent only supplies layout params; the view is
				// added explicitly once it is filled in.
				View nativeAdDetails = inflater.inflate(
						R.layout.natvie_ad_part, nativeAdLayout, false);
				nativeAdDetails.setX(0);

				ImageView nativeAdImage = (ImageView) nativeAdDetails
						.findViewById(R.id.imgNativeAd);
				nativeAdImage.setImageBitmap(details.getImageBitmap());
				// Each image's click sends the click for its own ad, captured through the final
				// loop variable.
				nativeAdImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						details.sendClick(context);
					}
				});

				TextView nativeAdText = (TextView) nativeAdDetails
						.findViewById(R.id.txtNativeAdTitle);
				nativeAdText.setText(details.getTitle());
				nativeAdLayout.addView(nativeAdDetails);
			}
		}
	}

	Activity activity;

	private StartAppAd startAppAd;

	private StartAppNativeAd startAppNativeAd;

	/**
	 * Number of native ads requested in the single batch loaded by the constructor.
	 */
	private final int TOTAL_NATIVE_TO_LOAD = 10;

	boolean available = false;
	AdEventListener listener = new AdEventListener() {

		@Override
		public void onReceiveAd(Ad ad) {
			available = true;
			CCLog.i("StartAppInterstitial receive ad: " + available
					+ " ready: " + ad.isReady());
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {
			available = false;
			CCLog.i("StartAppInterstitial receive ad failed: " + available);
		}
	};

	/**
	 * Written by the native-ad load callback and read by getNativeAds and render.
	 */
	List<NativeAdDetails> nativeAds;
}
