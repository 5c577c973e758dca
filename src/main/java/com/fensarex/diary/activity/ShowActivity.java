/*
 * Shows one diary entry, read by the id passed in the launching intent, and lets the user open it
 * for editing or delete it after confirmation. onCreate sets up the action bar, inflates and binds
 * the views, and then fillData copies the entry's fields into them. onResume runs fillData again
 * whenever the shared DiaryApplication.isUpdated flag is set, so changes made on other screens
 * appear on return. A banner ad is added only when the ad-removal product is not recorded as
 * purchased, and the ad view is paused, resumed and destroyed along with the activity.
 */
package com.fensarex.diary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fensarex.diary.BaseActivity;
import com.fensarex.diary.DiaryApplication;
import com.fensarex.diary.R;
import com.fensarex.diary.daoentity.Entry;
import com.fensarex.diary.model.EntryCalendar;
import com.fensarex.diary.util.ActionBarLayout;
import com.fensarex.diary.util.AppConstant;
import com.fensarex.diary.util.CustomDialog;
import com.fensarex.diary.util.ImageLoaderUtil;
import com.fensarex.diary.util.LayoutUtil;
import com.fensarex.diary.util.Utils;

public class ShowActivity extends BaseActivity {
    TextView tevDayOfMonth, tevTime, tevDayOfWeek, tevMonth, tevYear;
    TextView tevTitle, tevContent, tevCategory, tevTag;
    ImageView imbEmotion, imvImage;
    /**
     * Set by fillData from the intent extras, and read later by the edit and delete actions, so
     * both act on the entry being shown.
     */
    private Long entryID;
    /**
     * Holds the decoded entry image so that onDestroy can recycle it.
     */
    private Bitmap bitmap;
    private AdView adView;
    private LinearLayout layoutAds;
    private ScrollView scrollView;

    private BillingProcessor bp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutUtil.extraGetLayout(R.array.activity_show));
        setActionBar();
        initViews();

        // The billing callbacks do nothing; the only use of the processor is the purchase check
        // just below.
        bp = new BillingProcessor(this, null, getString(R.string.license_key), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {

            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

            }

            @Override
            public void onBillingInitialized() {

            }
        });

        // The ads setup runs only when the ad-removal product is not purchased. When it is
        // purchased, the ads container is hidden so it takes no space.
        if (!bp.isPurchased(AppConstant.PRODUCT_ID_ADS)) {
            intitAds();
        } else layoutAds.setVisibility(View.GONE);
    }

    private void setActionBar() {
        ActionBarLayout topBar = getTopBar();
        topBar.getTevTitle().setText(getString(R.string.show_entry));
        topBar.getImvMenu1().setBackgroundResource(R.mipmap.ic_action_edit);
        topBar.getImvMenu2().setBackgroundResource(R.mipmap.ic_action_discard);
        topBar.getImvMenu3().setBackgroundResource(R.mipmap.ic_action_cancel);
        topBar.setOnClick(new ActionBarLayout.ActionBarOnClick() {

            @Override
            public void onMenu3Click() {
                finish();
            }

            @Override
            public void onMenu2Click() {
                removeEntry();
            }

            @Override
            public void onMenu1Click() {
                // Passes the same entry id to the editor under the "entry_id" key. entryID is
                // unboxed here, and it was already set by fillData during onCreate.
                Intent intent = new Intent(ShowActivity.this, EditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putLong("entry_id", entryID);
                intent.putExtras(bundle);

                startActivity(intent);
                LayoutUtil.overridePendingTransition(ShowActivity.this);
            }

            @Override
            public void onBackClick() {
                toggle();
            }
        });
    }

    private void initViews() {
        // The sub-entry views with ids such as layout_subentry exist only after this stub is
        // inflated. The stub must therefore be inflated before the findViewById calls below.
        ViewStub vsSubEntry = (ViewStub) findViewById(R.id.vis_subentry);
        vsSubEntry.setLayoutResource(LayoutUtil.extraGetLayout(R.array.layout_subentry));
        vsSubEntry.inflate();

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.activity);
        LinearLayout layout = ((LinearLayout) findViewById(R.id.ll_show));
        RelativeLayout layoutSubEntry = (RelativeLayout) findViewById(R.id.layout_subentry);

        Utils.overrideFonts(layoutSubEntry);
        Utils.overrideFonts(rl);

        imbEmotion = (ImageView) findViewById(R.id.imb_entry_emotion);

        tevDayOfMonth = (TextView) findViewById(R.id.tev_entry_dayOfMonth);
        tevDayOfWeek = (TextView) findViewById(R.id.tev_entry_dayofWeek);
        tevMonth = (TextView) findViewById(R.id.tev_entry_month);
        tevYear = (TextView) findViewById(R.id.tev_entry_year);
        tevTime = (TextView) findViewById(R.id.tev_entry_time);

        tevTitle = (TextView) findViewById(R.id.tev_entry_title);
        tevContent = (TextView) findViewById(R.id.tev_entry_content);
        tevCategory = (TextView) findViewById(R.id.tev_entry_category);
        tevTag = (TextView) findViewById(R.id.tev_entry_tag);

        imvImage = (ImageView) findViewById(R.id.imv_entry_image);
        layoutAds = ((LinearLayout) findViewById(R.id.layout_ads_show));

        setTheme(rl);
        fillData();
    }

    private void fillData() {
        // Bundle.getLong returns 0 when the "entry_id" key is absent.
        entryID = getIntent().getExtras().getLong("entry_id");

        Entry entry = readEntry(entryID);

        String emotionPotision = entry.getEmoticonPosition();
        // An entry with no emoticon set (an empty string) shows the bundled default emoticon asset
        // instead.
        if (emotionPotision.equals("")) {
            ImageLoader.getInstance().displayImage("assets://Emoticon/Default/Default_0.png", imbEmotion, DiaryApplication.getImageOption());
        } else {
            ImageLoader.getInstance().displayImage(emotionPotision, imbEmotion, DiaryApplication.getImageOption());
        }

        EntryCalendar ec = Utils.splitCalendar(entry.getCalendar());
        tevDayOfMonth.setText(ec.getDayOfMonth());
        tevDayOfWeek.setText(ec.getDayOfWeek());
        tevMonth.setText(ec.getMonth());
        // The leading space separates the year from the month text shown next to it.
        tevYear.setText(" "+ec.getYear());
        tevTime.setText(ec.getTime());

        tevTitle.setText(entry.getTitle());
        // Empty title or content views are hidden, so they leave no blank gap. They are set back
        // to visible on a refill in case an earlier pass hid them.
        if (entry.getTitle().equals("")) {
            tevTitle.setVisibility(View.GONE);
        } else {
            tevTitle.setVisibility(View.VISIBLE);
        }

        tevContent.setText(entry.getContent());
        if (entry.getContent().equals("")) {
            tevContent.setVisibility(View.GONE);
        } else {
            tevContent.setVisibility(View.VISIBLE);
        }

        tevCategory.setText(entry.getCategory());

        // The tag text is only written when the tag is non-empty. An empty tag just hides the
        // view.
        if (entry.getTag().equals("")) {
            tevTag.setVisibility(View.GONE);
        } else {
            tevTag.setVisibility(View.VISIBLE);
            tevTag.setText(entry.getTag());
        }

        if (entry.getImageByteArray() == null) {
            imvImage.setVisibility(View.GONE);
        } else {
            imvImage.setVisibility(View.VISIBLE);
            // The decoded bitmap is sampled down for a requested 280 by 220 size instead of being
            // loaded at full resolution.
            bitmap = ImageLoaderUtil.decodeSampleBitmapFromByteArray(entry.getImageByteArray(), 0, entry.getImageByteArray().length, 280, 220);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The image height is tied to screen width. For example, a 1080-pixel-wide screen
            // gives a height of 540 pixels.
            imvImage.getLayoutParams().height = (metrics.widthPixels) / 2;
            imvImage.setImageBitmap(bitmap);
        }
    }

    private void removeEntry() {
        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.show();
        customDialog.setTitle(getString(R.string.dialog_warning));
        customDialog.setText(getString(R.string.dialog_delete_entry));
        customDialog.setVisiInput(false);
        customDialog.setTextNegative(getString(R.string.dialog_no));
        customDialog.setTextPositive(getString(R.string.dialog_yes));
        customDialog.onClick(new CustomDialog.DialogOnClick() {
            @Override
            public void onPositiveClick() {
                // Setting isUpdated tells the screens that check this flag on resume to reload
                // their data now that the entry is deleted.
                DiaryApplication.getEntryDao().deleteByKey(entryID);
                DiaryApplication.isUpdated = true;

                try {
                    if (customDialog != null && customDialog.isShowing())
                        customDialog.dismiss();
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                  // Because finish is in the finally block, the screen closes after the delete
                  // even if dismissing the dialog throws.
                  finish();
                }
            }

            @Override
            public void onNegativeClick() {
                try {
                    if (customDialog != null && customDialog.isShowing())
                        customDialog.dismiss();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void intitAds() {
        // The ad view is built from the application context and is only attached to layoutAds at
        // the end of this method. Until an ad loads, the listener below decides whether the
        // container is shown.
        adView = new AdView(getApplicationContext());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(DiaryApplication.AD_UNIT_ID);
        adView.loadAd(DiaryApplication.adRequestTest);
        scrollView = ((ScrollView) findViewById(R.id.layout_sv_show));

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the ads container is hidden and the scroll view keeps only a 5-pixel
                // bottom padding.
                scrollView.setPadding(0, 0, 0, 5);
                layoutAds.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                layoutAds.setVisibility(View.VISIBLE);
                // The bottom padding reserves room for the banner so it does not cover the end of
                // the content. It is 55 density-independent pixels, so a density of 2.0 gives 110
                // pixels and a density of 1.5 gives 82, because the cast truncates 82.5.
                scrollView.setPadding(0, 0, 0, (int) (DiaryApplication.metrics.density * 110 / 2));
                super.onAdLoaded();
            }
        });

        layoutAds.addView(adView);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        // The decoded image is recycled here, and the field is cleared so the bitmap is not reused
        // after release.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        super.onDestroy();

        // Runs after super.onDestroy, passing the root layout id used in initViews.
        LayoutUtil.clearActivity(this, R.id.activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }

        // The flag is only read here, not reset, so every resume refills the views while it stays
        // set.
        if (DiaryApplication.isUpdated) {
            fillData();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }
}
