/*
 * Hub screen of the ringtone app: three tappable panels open ringtone selection, per-contact
 * ringtone management and a further screen, and the back key shows an app-wall dialog whose button
 * closes the activity. onCreate finds the views, starts a banner load and a native ad load that
 * share one spinning wait image, counts launches to decide on a rate prompt, and then asks for
 * contact, storage and audio permissions. A denied request ends the activity unless a permanent
 * denial is taken to system settings, after which the request runs again. A loaded native ad
 * replaces the banner on screen, and the granted flag gates pausing and resuming the banner.
 */
package com.tellanor.ringtonemaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.meihillman.commonlib.dialog.MhmCustomDialog;
import com.meihillman.commonlib.ui.AppWallDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.util.Arrays;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener, AppWallDialog.AppWallDialogButtonListener {
    private RelativeLayout mAdLayout = null;
    private RelativeLayout mRingtoneLayout = null;
    private RelativeLayout mContactLayout = null;
    private RelativeLayout mMoreLayout = null;
    private AdView mAdmobView = null;
    private LinearLayout mNativeAdFullContainer;
    private LinearLayout mAdViewFull;
    private Handler mHandler = new Handler();
    /**
     * Set true only after a loaded native ad has been drawn into mAdViewFull; onCreate resets it.
     */
    private boolean mNativeAdFullLoaded = false;
    private ImageView mWaitImage = null;
    private Animation mRoundingAnimation =null;
    /**
     * Set only by the granted callback; onResume and onPause touch the banner only once it is
     * true.
     */
    private boolean mIsPermissionsGranted = false;
    private AlertDialog mPermissionDialog = null;
    /**
     * Static, so it outlives this instance; each onCreate replaces it, listener callbacks compare
     * the ad they receive with it, and onDestroy releases and clears it.
     */
    public static NativeAd mNativeAdFull;
    /**
     * Id handed to showDialog and matched in onCreateDialog.
     */
    public static final int DIALOG_PROMPT_RATE = 999;
    public static final int NOTIFICATION_ID_ICON = 998;

    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mAdLayout = findViewById(R.id.ad_layout);
        mRingtoneLayout = findViewById(R.id.ringtone_layout);
        mContactLayout = findViewById(R.id.contact_layout);
        mMoreLayout = findViewById(R.id.more_layout); 
        mRingtoneLayout.setOnClickListener(this);
        mContactLayout.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
        mWaitImage = findViewById(R.id.loading_img);
        mRoundingAnimation = AnimationUtils.loadAnimation(this, R.anim.common_anim_rounding);
        mNativeAdFullContainer = findViewById(R.id.guide_nativeAdContainer);
        // Because a root is passed, the layout is attached to the container and the call returns
        // the container itself, so mAdViewFull is the container and inflateAd finds the ad views
        // inside it.
        mAdViewFull = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_unit_facebook_full, mNativeAdFullContainer);
        // Stays hidden until the native ad loads.
        mNativeAdFullContainer.setVisibility(View.GONE);
        mNativeAdFullLoaded = false;
        loadAdmob();
        showNativeAd();
        showPromptIfNeed();
        
		// Runs after the ad loads start, so both loads are under way whatever the permission
		// outcome.
		requestPermissions();
	}
	
	/**
	 * Asks for all five permissions at once; a grant only records the flag, while a denial either
	 * closes the activity or, for a permanent denial, offers a trip to system settings.
	 */
	private void requestPermissions() {
		AndPermission.with(GuideActivity.this)
                .runtime()
                .permission("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
                        "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.RECORD_AUDIO")
                .onGranted(new Action<List<String>>(){
                        @Override public void onAction(List<String> permissions) {
                        	mIsPermissionsGranted = true;
                        }
                })
                .onDenied(new Action<List<String>>() {
					@Override
					public void onAction(List<String> permissions) {
						// A permanent denial means the system will not ask again, so only settings
						// can change it; a plain denial closes the activity at once.
						if (AndPermission.hasAlwaysDeniedPermission(GuideActivity.this, permissions) ) {
							// Drops any dialog still open from an earlier round, for example after
							// coming back from settings and denying again, so at most one is
							// tracked.
							if (mPermissionDialog != null) {
								mPermissionDialog.dismiss();
								mPermissionDialog = null;
							}
							mPermissionDialog = new AlertDialog.Builder(GuideActivity.this).create();
							mPermissionDialog.setCanceledOnTouchOutside(false);
							// The window is reshaped and given its custom layout after show(), and
							// the text and buttons looked up below come from that layout.
							mPermissionDialog.show();
							Window window = mPermissionDialog.getWindow();
							WindowManager.LayoutParams params = window.getAttributes();
							window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							params.gravity = Gravity.CENTER;
							// Darkens what lies behind the dialog to 45 percent.
							params.dimAmount = 0.45f;
							window.setAttributes(params);
							window.setContentView(R.layout.common_permissions_dialog);
							// A transparent window background leaves only the dialog layout's own
							// background is visible.
							window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							TextView text = window.findViewById(R.id.text_body);
							text.setText(R.string.common_permissions_go_setting);
							Button ok = window.findViewById(R.id.btn_permission_ok);
							ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Clears the field before leaving so the next denial round
									// starts without a stale dialog.
									mPermissionDialog.dismiss();
									mPermissionDialog = null;
									AndPermission.with(GuideActivity.this)
						                    .runtime()
						                    .setting()
						                    .onComeback(new Setting.Action() {
						                        @Override
						                        public void onAction() {
						                            // The user has come back from the settings screen,
						                            // so check the permissions again.
						                            requestPermissions();
						                        }
						                    })
						                    .start();
								}
							});

							Button cancel = window.findViewById(R.id.btn_permission_cancel);
							cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mPermissionDialog.dismiss();
									mPermissionDialog = null;
									// Declining settings ends the activity, since the screen is
									// not used without the permissions.
									finish();
								}
							});

						} else {
							GuideActivity.this.finish();
						}
					}
					})
                .start();
	}

	/**
	 * Shows the wait image and requests a banner; showNativeAd reuses the same image, so whichever
	 * native callback runs first hides it. Any exception here is caught and dropped, leaving the
	 * screen without a banner.
	 */
	private void loadAdmob() {
        try {
	        if (mWaitImage != null) {
	        	mWaitImage.setVisibility(View.VISIBLE);
	        	mWaitImage.clearAnimation();
		        mWaitImage.startAnimation(mRoundingAnimation);	        	
	        }
	        mAdmobView = findViewById(R.id.admob_new_adView);
	        mAdmobView.setVisibility(View.VISIBLE);

	        mAdmobView.loadAd(new AdRequest.Builder().build());
        } catch(Exception e) {
        }
	}

	private void showPromptIfNeed() {
	    // The count is read before it is stored plus one, so the prompt shows when the stored
	    // value is 7, 17, 27 and so on, that is on the 8th, 18th and 28th entry, and only while
	    // the rate flag is still set.
	    int count = PreferenceUtil.getEnterCount(this);
	    PreferenceUtil.setEnterCount(this, count+1);
		if (PreferenceUtil.getPromptRate(this) && (count % 10) == 7) {
			showDialog(DIALOG_PROMPT_RATE);
		}
	}

/**
 * Builds dialogs for showDialog by id; any id other than DIALOG_PROMPT_RATE yields null.
 */
@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_PROMPT_RATE:
				dialog = createPromptRateDialog();
				break;
			default:
				break;
		}
		return dialog;
	}

	/**
	 * Later only closes the dialog, so the prompt returns ten entries on; Never clears the rate
	 * flag and stops it for good; Rate opens the store page but leaves the flag set.
	 */
	private Dialog createPromptRateDialog() {
		return new MhmCustomDialog.Builder(this)
        .setMessage(R.string.common_lang_rate_5_star_msg)
		.setEmphasizeType(1)
    	.setPositiveButton(R.string.common_lang_later, null)
	    .setNegativeButton(R.string.common_lang_never, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	PreferenceUtil.setPromptRate(GuideActivity.this, false);
		    }
	    })
	    .setNeutralButton(R.string.common_lang_rate, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        try {
		            // Points the store at this app's own package; if no activity handles the link,
		            // the exception is dropped and nothing opens.
		            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
		            startActivity(marketIntent);
		        } catch (Exception e) {
		        }
			}
		})
	    .create();
	}

	@Override
	public void onClick(View v) {
		// The contact panel names its target by package and class name, which reaches the same
		// kind of in-app activity as the explicit intents in the other two cases.
		switch (v.getId()) {
		case R.id.ringtone_layout:{
			Intent intent = new Intent(GuideActivity.this, RingtoneSelectActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.contact_layout: {
	    	Intent intent = new Intent();
	    	intent.setClassName(getPackageName(), ManageContactRingtoneActivity.class.getName());
	    	startActivity(intent);
		}
			break;
		case R.id.more_layout:
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	    // The banner is resumed only after permissions were granted; before that it is left
	    // untouched.
	    if (mIsPermissionsGranted && mAdmobView != null) {
	    	mAdmobView.resume();
	    }
	}
	@Override
	protected void onPause() {
	    // Both branches call the superclass; the banner is paused only once permissions were
	    // granted.
	    if (!mIsPermissionsGranted) {
		    super.onPause();
			return;
		} else {
		    super.onPause();
		    if (mAdmobView != null) {
		    	mAdmobView.pause();
		    }
		}
	}

	@Override
	protected void onDestroy() {
	    if (mAdmobView != null) {
	    	mAdmobView.destroy();
	    	mAdmobView = null;
	    }
	    // The ad is static, so it is released and cleared here to keep it from outliving this
	    // activity.
	    if (mNativeAdFull != null) {
	    	mNativeAdFull.destroy();
	    	mNativeAdFull = null;
	    }
	    mNativeAdFullContainer = null;
	    if (mPermissionDialog != null) {
	    	mPermissionDialog.dismiss();
	    	mPermissionDialog = null;
	    }
	    super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; the dialog's button callback below calls
		// finish.
		new AppWallDialog(this, this).show();
	}

	@Override
	public void onAppWallDialogButtonClicked() {
		finish();
	}

	private void showNativeAd() {
        try {
			if (mWaitImage != null) {
				mWaitImage.setVisibility(View.VISIBLE);
				mWaitImage.clearAnimation();
				mWaitImage.startAnimation(mRoundingAnimation);
			}
	    	// A fresh ad replaces the static field on each call, so callbacks from an older ad no
	    	// longer match it.
	    	mNativeAdFull = new NativeAd(GuideActivity.this, "YOUR_FACEBOOK_PLACEMENT_ID");
	    	mNativeAdFull.setMediaViewAutoplay(false);
	    	mNativeAdFull.setAdListener(new AdListener() {

				@Override
				public void onError(Ad ad, AdError error) {
					if (mWaitImage != null) {
						mWaitImage.clearAnimation();
						mWaitImage.setVisibility(View.GONE);
					}
					// Only the current ad may switch the screen back to the banner; an error from
					// a replaced ad changes nothing.
					if (mNativeAdFull != null && mNativeAdFull == ad) {
						mNativeAdFullContainer.setVisibility(View.GONE);
						if (mAdmobView != null) {
							mAdmobView.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onAdLoaded(Ad ad) {
					if (mWaitImage != null) {
						mWaitImage.clearAnimation();
						mWaitImage.setVisibility(View.GONE);
					}
					// The identity check keeps a late load from a replaced ad from taking over
					// this screen.
					if (mNativeAdFull != null && mNativeAdFull == ad) {
			           	try {
				            if (mAdmobView != null) {
				                mAdmobView.setVisibility(View.GONE);
				            }
						    mNativeAdFullContainer.setVisibility(View.VISIBLE);
				            // Detaches any earlier click registration before inflateAd registers
				            // the views again.
				            mNativeAdFull.unregisterView();
				            inflateAd(mNativeAdFull, mAdViewFull, GuideActivity.this);
						    mNativeAdFullLoaded = true;
			           	} catch (Exception e) {
			           	}
					}
				}

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}
			});
	    	mNativeAdFull.loadAd(NativeAd.MediaCacheFlag.ALL);
        } catch (Exception e) {
        }
	}

	/**
	 * Fills the ad layout found inside adView with the ad's text, icon, media and choices badge,
	 * sizes the media view from the cover image and screen, then registers the button and media
	 * view for clicks.
	 */
	public static void inflateAd(NativeAd nativeAd, View adView, Context context) {

				ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
				TextView nativeAdTitle = adView.findViewById(R.id.nativeAdTitle);
				TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
		       	MediaView nativeAdMedia = adView.findViewById(R.id.nativeAdMedia);
				Button nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
				LinearLayout adChoicesContainer = adView.findViewById(R.id.full_adChoicesView);

				// Create an AdChoicesView.
				AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
				adChoicesContainer.addView(adChoicesView);
				nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
				nativeAdCallToAction.setVisibility(View.VISIBLE);
				nativeAdTitle.setText(nativeAd.getAdTitle());
				nativeAdBody.setText(nativeAd.getAdBody());

				// Downloading and setting the ad icon.
				NativeAd.Image adIcon = nativeAd.getAdIcon();
				NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

				// The cover image size is used to scale the media view.
				NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

				int bannerWidth = adCoverImage.getWidth();
				int bannerHeight = adCoverImage.getHeight();


		       	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		        Display display = wm.getDefaultDisplay();
		        DisplayMetrics metrics = new DisplayMetrics();
		        display.getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;

				// Width is the screen width; height keeps the cover's aspect ratio but is capped
				// at a third of the screen height. For a 1080x1920 screen and a 1200x628 cover,
				// 1080/1200*628 gives 565, under the cap of 640; a 600x600 cover would give 1080
				// and be capped to 640.
				nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, Math.min(
									(int)(((double)screenWidth / bannerWidth) * bannerHeight), screenHeight / 3)));
				nativeAdMedia.setNativeAd(nativeAd);

				// Register the CTA button and media view to listen for clicks.
				nativeAd.registerViewForInteraction(adView,
				       Arrays.asList(nativeAdCallToAction, nativeAdMedia));
	}

}
