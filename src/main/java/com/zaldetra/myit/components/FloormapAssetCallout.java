/*
 * Shows a callout for a floor-map asset with a title, an optional description and a status icon,
 * plus a pop-in animation and a selection marker. setData fills the views from an asset and its
 * type; transitionIn and showSelected can be called independently of it.
 */
package com.zaldetra.myit.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.FloormapAssetFilterListActivity;
import com.zaldetra.myit.fragments.FloormapFragment;
import com.zaldetra.myit.vo.FloorMapAssetTypeVO;
import com.zaldetra.myit.vo.FloorMapAssetVO;

public class FloormapAssetCallout extends LinearLayout {
    TextView labTitle;
    TextView labDesc;
    ImageView ivIcon;
    String id;

    public FloormapAssetCallout(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.floormap_asset_callout, this);

        // Clickable, so taps on the callout are consumed by it rather than passed to views
        // beneath.
        this.setClickable(true);

        this.labTitle = (TextView) findViewById(R.id.labTitle);
        this.labDesc = (TextView) findViewById(R.id.labDesc);
        this.ivIcon = (ImageView) findViewById(R.id.ivIcon);


    }

    /**
     * Does nothing when asset is null. The title is "asset - type" when the type has a name, for
     * example "Lobby - Printer", and otherwise just the asset name. The description line is hidden
     * when it is null or empty.
     */
    public void setData(FloorMapAssetVO asset, FloorMapAssetTypeVO assetType) {
        if (asset != null && labTitle != null) {
            if (assetType != null && assetType.getName() != null) {
                String title = String.format("%s - %s", asset.getName(), assetType.getName());
                this.labTitle.setText(title);
            } else {
                this.labTitle.setText(asset.getName());
            }

            if (asset.getDesc() != null && asset.getDesc().length() > 0) {
                this.labDesc.setText(asset.getDesc());
                this.labDesc.setVisibility(View.VISIBLE);
            } else {
                this.labDesc.setVisibility(View.GONE);
            }

            if (this.ivIcon != null) {

                String iconName;

                if (assetType != null) {
                    // The type's alias must parse as an integer index into assetTypeKeys, or the
                    // parse or the array access throws. Status 0 appends "_unknown", status 2
                    // appends "_problem", and any other status keeps the plain name.
                    iconName= "location_" + FloormapAssetFilterListActivity.assetTypeKeys[Integer.parseInt(assetType.getAlias())];

                    // status 0: unknown, status 2: problem
                    if (asset.getAssetStatus() == 0) {
                        iconName += "_unknown";
                    } else if (asset.getAssetStatus() == 2) {
                        iconName += "_problem";
                    }

                } else {
                    // With no asset type, the fixed other-unknown icon is used.
                    iconName = "location_" + "other_unknown";
                }



                this.ivIcon.setImageResource(FloormapFragment.getDrawable(getContext(), iconName));
            }
        }
    }

     public void transitionIn() {

        // Scales up from zero about the horizontal centre and bottom edge, overshooting slightly
        // over 250 ms, while fading in over 200 ms; AnimationSet(false) lets each animation keep
        // its own interpolator.
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 1f);
        scale.setInterpolator(new OvershootInterpolator(1.2f));
        scale.setDuration(250);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(200);

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(scale);
        set.addAnimation(alpha);

        this.startAnimation(set);
    }

    /**
     * The marker is looked up on each call; if the layout has no ivSelected view, nothing happens.
     */
    public void showSelected(boolean show) {
        ImageView imageView = (ImageView) findViewById(R.id.ivSelected);
        if (imageView != null) {
            if (show) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

}

}
