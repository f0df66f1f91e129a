/*
 * Shows a full-screen image for the Shatap passed in the launching intent, and opens its link in a
 * browser when the image is tapped. onCreate binds the views and then passes the intent's Shatap
 * to setShatap. setShatap stores it here and in the ShatapUtil singleton, then either loads the
 * image with Glide or closes the screen if the item is inactive. The close button, the back press
 * and inactive items all leave through closeShatapScreen, so each exit uses the same animation.
 */
package com.ralvania.android.ui.shatap;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ralvania.android.R;
import com.ralvania.android.RalvaniaApp;
import com.ralvania.android.model.Shatap;
import com.ralvania.android.ui.base_screen.BaseConnectivityActivity;
import com.ralvania.android.utils.ShatapUtil;

public class ShatapActivity extends BaseConnectivityActivity {
    /**
     * Set only through setShatap; the image click listener reads its link, so it must be set
     * before any tap is handled.
     */
    private Shatap shatap;
    public static final String SHATAP_DETAILS = "SHATAP_DETAILS";

    @BindView(R.id.shatapViewRoot)
    protected FrameLayout rootLayout;

    @BindView(R.id.shatapViewImage)
    protected ImageView fullScreenImage;

    @BindView(R.id.shatapViewClose)
    protected ImageView closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shatap_activity);
        // Binding must come before setShatap, because that call loads into fullScreenImage and may
        // finish the activity.
        ButterKnife.bind(this);
        if (getIntent() != null) {
            // The cast expects the extra to hold a Shatap; setShatap reads getIsActive on it
            // straight away.
            setShatap((Shatap) getIntent().getSerializableExtra(SHATAP_DETAILS));
        }
        initClicks();
    }

    private void initClicks() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeShatapScreen();
            }
        });

        fullScreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shatap.getLink() != null && !shatap.getLink().isEmpty()) {
                    try {
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                .addDefaultShareMenuItem()
                                .setToolbarColor(getResources().getColor(R.color.red))
                                .setSecondaryToolbarColor(getResources().getColor(R.color.colorPrimary))
                                .setShowTitle(true)
                                .enableUrlBarHiding()
                                .build();

                        // Pinning the intent to the Chrome package makes launchUrl throw when
                        // Chrome can't take it, which sends control to the plain ACTION_VIEW
                        // fallback below.
                        customTabsIntent.intent.setPackage("com.android.chrome");
                        customTabsIntent.launchUrl(ShatapActivity.this, Uri.parse(shatap.getLink()));
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(shatap.getLink()));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onConnect() {

    }

    @Override
    protected void onDisconnect() {
        // Clears the shared Shatap held by ShatapUtil once the connection drops; the activity
        // itself stays open.
        ShatapUtil.getInstance().setShatap(null);
    }

    @Override
    public void onBackPressed() {
        closeShatapScreen();
    }

    private void closeShatapScreen() {
        finish();
        // Called right after finish(): anim_stay keeps the screen underneath in place while this
        // one slides out to the bottom.
        overridePendingTransition(R.anim.anim_stay, R.anim.slide_out_bottom);
    }

    public void setShatap(Shatap shatap) {
        this.shatap = shatap;
        // The shared copy in ShatapUtil lets code outside this activity read the Shatap currently
        // shown.
        ShatapUtil.getInstance().setShatap(shatap);

        if (shatap.getIsActive()) {
            Glide.with(RalvaniaApp.getInstance().getApplicationContext())
                    .load(shatap.getImage())
                    .fitCenter()
                    .into(fullScreenImage);
        } else {
            // An inactive item closes the screen at once, without loading the image.
            closeShatapScreen();
        }
    }
}
