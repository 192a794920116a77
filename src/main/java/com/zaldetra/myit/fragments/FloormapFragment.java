/*
 * Shows one floor map as a zoomable tiled image with a pin for each asset, loading everything
 * through cursor loaders on the app's content provider. A floor map id from the arguments or from
 * setFloormap starts the floor map loader. Its result goes to setFloormap(FloorMapVO, ...), which
 * loads the asset types first if none are cached and then the assets, and the asset result
 * rebuilds the TileView with its pins. Filter changes use a separate loader that only swaps the
 * pins on the existing view. The fields currentFloormap, startupAssetId, floormapAssets and the
 * mode flags are shared across these callbacks, so their values at each step decide what gets
 * drawn.
 */
package com.zaldetra.myit.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetra.myit.R;
import com.zaldetra.myit.activities.FloormapActivity;
import com.zaldetra.myit.activities.FloormapAssetFilterListActivity;
import com.zaldetra.myit.components.FloormapAssetCallout;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.data.DataListener;
import com.zaldetra.myit.data.ErrorCode;
import com.zaldetra.myit.data.model.SocialItemType;
import com.zaldetra.myit.data.model.location.FloorMap;
import com.zaldetra.myit.data.provider.DataProvider;
import com.zaldetra.myit.data.provider.DataProviderFactory;
import com.zaldetra.myit.database.MyitDatabaseHelper;
import com.zaldetra.myit.socialprofiles.ProfileDetailBaseActivity;
import com.zaldetra.myit.util.DetectNetworkConnection;
import com.zaldetra.myit.util.FloormapTileBitmapDecoder;
import com.zaldetra.myit.util.IOUtils;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.util.connectivity.NetworkConnectivityHelper;
import com.zaldetra.myit.vo.FloorMapAssetTypeVO;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.zaldetra.myit.vo.FloorMapVO;
import com.qozix.tileview.TileView;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.hotspots.HotSpotEventListener;
import com.qozix.tileview.markers.MarkerEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Receives results for four loader ids, told apart by id, and receives taps on the full-map
 * hotspot, which is attached only in add-asset or profile-map mode.
 */
public class FloormapFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
    HotSpotEventListener {

  private static final String TAG = "FloormapFragment";

  /**
   * These keys are read from the fragment arguments in onCreate. ARG_FLOORMAP_ID also carries the
   * floor map id in the bundles given to the floor map and asset loaders.
   */
  public static final String ARG_FLOORMAP_ID = "floormapId";
  public static final String ARG_ASSET_ID = "selectedAssetId";
  public static final String ARG_PROFILE_MAP = "profileMap";

  /**
   * Anchor offsets for addMarker, given as multiples of the marker view's width or height.
   * addCallout uses ABOVE_ASSET to lift the callout over the pin when the pin is close to the
   * bottom edge.
   */
  public static final float ABOVE_ASSET = -1.8f;
  public static final float BELOW_ASSET = 0.0f;
  public static final float CENTER_HORIZONTAL_FROM_ASSET = -0.5f;
  /**
   * Subtracted from the horizontal anchor when the callout is shifted away from a left or right
   * edge.
   */
  public static final float EXTRA_PADDING = .1f;  //-10%

  /**
   * Each id is taken from the shared generator once, when the class loads. onCreateLoader and
   * onLoadFinished branch on these values.
   */
  private static final int FLOORMAP_LOADERID = LoaderIdGenerator.getSingleton().getNextLoaderId();
  private static final int FLOORMAP_ASSET_TYPES_LOADERID =
      LoaderIdGenerator.getSingleton().getNextLoaderId();
  private static final int FLOORASSETS_LOADERID =
      LoaderIdGenerator.getSingleton().getNextLoaderId();
  private static final int FLOORASSETS_FILTER_LOADERID =
      LoaderIdGenerator.getSingleton().getNextLoaderId();

  private TileView tileView;
  private FloormapAssetCallout callout;
  private HotSpot hotspot;
  private FloorMapVO currentFloormap = null;
  /**
   * Each first-load flag chooses initLoader on the first request and restartLoader after that.
   * Without the restart, a repeated request would reuse the old query.
   */
  private boolean isFirstFloormapLoad = true;
  private boolean isFirstAssetLoad = true;
  private boolean isFirstAssetFilterLoad = true;
  /**
   * The asset to focus once the tile view is built. It is cleared after its callout is shown,
   * except in profile-map mode, where it also limits which pin is drawn and what a hotspot tap
   * opens.
   */
  private String startupAssetId = null;
  /**
   * When true, a startup asset whose position is off the map opens its profile details instead of
   * a callout.
   */
  private boolean checkStartupAssetVisible = false;
  private FrameLayout tileViewContainer;
  private ProgressBar progressLoadMap;
  private TextView labNoFloormap;
  private ImageView touchMarker;
  /**
   * Sorted by ascending y after each asset load. The list must still hold the previous assets when
   * removePinsForFloormap runs.
   */
  private List<FloorMapAssetVO> floormapAssets = new ArrayList<>();
  /**
   * Maps an asset id to its marker view so that pins can be removed one by one.
   */
  private HashMap<String, View> floormapPinsMap = new HashMap<>();
  /**
   * Filled by the asset types loader. Pin image names and callout data are looked up here.
   */
  List<FloorMapAssetTypeVO> floorMapAssetTypes = new ArrayList<>();
  private FloormapTileBitmapDecoder bitmapDecoder = new FloormapTileBitmapDecoder();

  //Asset filter attributes
  private boolean bShowUnknownAssets = true;
  private boolean bShowGoodAssets = true;
  private boolean bShowBadAssets = true;
  private List<String> typeIdsShowList = new ArrayList<>();

  //Asset selection attributes
  private boolean addAssetMode = false;
  private boolean selectAssetMode = false;
  private boolean profileMapMode = false;
  /**
   * Checked by the delayed runnables so that they skip their work after onDestroy has torn down
   * the tile view.
   */
  private boolean wasDestroyed = false;
  /**
   * A tapped pin carries its asset in its tag and opens a callout. Any other marker, such as the
   * touch marker, which carries a Point or null, shows a toast unless add-asset mode is on.
   */
  private MarkerEventListener markerEventListener = new MarkerEventListener() {
    @Override
    public void onMarkerTap(View view, int x, int y) {
      if (view.getTag() != null && view.getTag() instanceof FloorMapAssetVO) {
        FloorMapAssetVO asset = (FloorMapAssetVO) view.getTag();
        addCallout(asset);
      } else if (!addAssetMode) {
        Toast.makeText(getActivity(), "No asset tag", Toast.LENGTH_SHORT).show();
      }
    }
  };

  private DataProvider mDataProvider = DataProviderFactory.create();

  /**
   * The whole arguments bundle is passed to the floor map loader because it holds the id under
   * ARG_FLOORMAP_ID, the key onCreateLoader reads.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = null;
    String floormapId = null;

    Bundle args = getArguments();
    if (args != null) {
      floormapId = getArguments().getString(ARG_FLOORMAP_ID, null);
      startupAssetId = getArguments().getString(ARG_ASSET_ID, null);
      profileMapMode = getArguments().getBoolean(ARG_PROFILE_MAP, false);
      bundle = getArguments();
    }

    if (floormapId != null) {
      setFloormap(bundle);
    }
  }

  /**
   * Only looks up the container and status views. The TileView is added to the container later, in
   * addTileView.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_floormap, container, false);
    tileViewContainer = (FrameLayout) view.findViewById(R.id.container);
    progressLoadMap = (ProgressBar) view.findViewById(R.id.progressLoadMap);
    labNoFloormap = (TextView) view.findViewById(R.id.labNoFloormap);
    return view;
  }

  /**
   * A new callout is built for every new TileView. Its click opens the profile details of the
   * asset stored in its tag.
   */
  private void createCallout() {
    if (callout != null) {
      callout = null;
    }
    callout = new FloormapAssetCallout(getActivity(), null);
    callout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callout != null) {
          // The tag is set by addCallout before the callout is added as a marker, so a click
          // always finds an asset here.
          String assetId = ((FloorMapAssetVO) callout.getTag()).getId();
          Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(getActivity());
          intent.putExtra("id_key", assetId);
          intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.ASSET));
          startActivity(intent);
        }
      }
    });
  }

  public boolean isShowingGoodStatus() {
    return bShowGoodAssets;
  }

  public boolean isShowingUnknownStatus() {
    return bShowUnknownAssets;
  }

  public boolean isShowingBadStatus() {
    return bShowBadAssets;
  }

  public List<String> getTypeIdShowList() {
    return typeIdsShowList;
  }

  /**
   * The asset query in onCreateLoader reads these fields, so they must be set before the loader
   * starts. If no floor map is loaded yet, the filter is only stored and takes effect on the next
   * asset load.
   */
  public void setAssetFilter(boolean showUnknownAssets, boolean showGoodAssets, boolean showBadAssets, List<String> typeIds) {
    bShowUnknownAssets = showUnknownAssets;
    bShowGoodAssets = showGoodAssets;
    bShowBadAssets = showBadAssets;

    typeIdsShowList.clear();
    if ((typeIds != null) && (typeIds.size() > 0)) {
      typeIdsShowList.addAll(typeIds);
    }

    if (currentFloormap != null) {
      Bundle bundle = new Bundle();
      bundle.putString(ARG_FLOORMAP_ID, currentFloormap.getId());
      if (isFirstAssetFilterLoad) {
        getLoaderManager().initLoader(FLOORASSETS_FILTER_LOADERID, bundle, this);
        isFirstAssetFilterLoad = false;
      } else {
        getLoaderManager().restartLoader(FLOORASSETS_FILTER_LOADERID, bundle, this);
      }
    }
  }

  /**
   * Does nothing when no TileView exists yet, and in that case the flag is not stored either.
   * Turning the mode off removes the touch marker and clears its tag, so getAddAssetLocation
   * returns null afterwards.
   */
  public void setAddAssetMode(boolean value) {
    if (tileView != null) {
      addAssetMode = value;
      if (addAssetMode) {
        tileView.removeMarker(callout);
        tileView.addHotSpot(hotspot);
      } else {
        tileView.removeHotSpot(hotspot);
        if (touchMarker != null) {
          touchMarker.setTag(null);
          tileView.removeMarker(touchMarker);
        }
      }
    }
  }

  /**
   * The flag persists, so addTileView attaches the hotspot again when it builds a new view.
   */
  public void setProfileMapMode() {
    profileMapMode = true;
    setProfileMapMode(profileMapMode);
  }

  private void setProfileMapMode(boolean value) {
    if (tileView != null) {
      if (value) {
        tileView.addHotSpot(hotspot);
      } else {
        tileView.removeHotSpot(hotspot);
      }
    }
  }

  public void setSelectAssetMode(boolean value) {
    selectAssetMode = value;
  }

  /**
   * Returns early when the fragment is not added, before touching the loader manager.
   */
  public void setFloormap(String floormapId, String assetId) {
    if (!this.isAdded()) return;
    this.startupAssetId = assetId;
    Bundle bundle = new Bundle();
    bundle.putString(ARG_FLOORMAP_ID, floormapId);
    setFloormap(bundle);
  }

  private void setFloormap(Bundle args) {
    if (isFirstFloormapLoad) {
      getLoaderManager().initLoader(FLOORMAP_LOADERID, args, this);
      isFirstFloormapLoad = false;
    } else {
      getLoaderManager().restartLoader(FLOORMAP_LOADERID, args, this);
    }
  }

  public void setFloormap(FloorMapVO floormap, String assetId) {
    setFloormap(floormap, assetId, false);
  }

  /**
   * A map with a positive tile count goes on to load its assets, which ends in addTileView.
   * Otherwise any existing TileView is torn down, and the outcome depends on the network: a
   * request to the data provider, a connectivity error inside FloormapActivity, or the offline
   * label.
   */
  public void setFloormap(FloorMapVO floormap, String assetId, boolean checkAssetVisible) {
    startupAssetId = assetId;
    checkStartupAssetVisible = checkAssetVisible;
    currentFloormap = floormap;

    if (progressLoadMap != null) {
      progressLoadMap.setVisibility(View.GONE);
    }
    if (labNoFloormap != null) {
      labNoFloormap.setVisibility(View.GONE);
    }

    if (floormap.getTileCount() > 0) {
      loadAssets();
    } else {
      if (tileViewContainer != null && tileView != null) {
        tileViewContainer.removeView(tileView);
        tileView.removeHotSpotEventListener(this);
        tileView.removeMarker(callout);
        tileView.destroy();
        tileView = null;
      }

      if (DetectNetworkConnection.isNetworkAvailable(getActivity())) {
        if (progressLoadMap != null) {
          progressLoadMap.setVisibility(View.VISIBLE);
        }

        mDataProvider.floorMap(new DataListener<List<FloorMap>>() {
          @Override
          public void onSuccess(List<FloorMap> data) {
          }

          @Override
          public void onError(ErrorCode errorCode) {
          }
        }, currentFloormap.getId());

      } else if (!DetectNetworkConnection.isNetworkAvailable(getActivity()) && getActivity() instanceof FloormapActivity) {
        NetworkConnectivityHelper.getInstance().showConnectivityError((AppCompatActivity) getActivity());

      } else {
        if (labNoFloormap != null) {
          labNoFloormap.setText(R.string.floormap_offline_error);
          labNoFloormap.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * Assumes onCreateView has already run, because labNoFloormap is dereferenced without a check.
   */
  public void showErrorMessage(int stringResId) {
    labNoFloormap.setText(stringResId);
    labNoFloormap.setVisibility(View.VISIBLE);
  }

  public void hideErrorMessage() {
    labNoFloormap.setVisibility(View.GONE);
  }

  /**
   * A linear search that returns the first match, or null. It only sees assets that passed the
   * current filter.
   */
  public FloorMapAssetVO findAsset(String id) {
    for (FloorMapAssetVO asset: floormapAssets) {
      if (asset.getId().equals(id)) {
        return asset;
      }
    }
    return null;
  }

  /**
   * Asset types must be loaded before assets, because pin images and callouts depend on them. When
   * the list is empty, the types loader starts and calls back here after it fills the list. If the
   * type table is empty, the asset loader never starts. currentFloormap must be non-null.
   */
  private void loadAssets() {
    if (floorMapAssetTypes != null && floorMapAssetTypes.size() > 0) {
      Bundle bundle = new Bundle();
      bundle.putString(ARG_FLOORMAP_ID, currentFloormap.getId());
      if (isFirstAssetLoad) {
        getLoaderManager().initLoader(FLOORASSETS_LOADERID, bundle, this);
        isFirstAssetLoad = false;
      } else {
        getLoaderManager().restartLoader(FLOORASSETS_LOADERID, bundle, this);
      }
    } else {
      getLoaderManager().initLoader(FLOORMAP_ASSET_TYPES_LOADERID, null, this);
    }
  }

  /**
   * Runs after each main asset load. It replaces any previous view so that markers, listeners and
   * the callout all belong to the new one.
   */
  private void addTileView() {
    if (tileViewContainer != null && tileView != null) {
      tileViewContainer.removeView(tileView);
      tileView.removeHotSpotEventListener(this);
      tileView.removeMarker(callout);
      tileView.destroy();
      tileView = null;
    }

    createCallout();

    tileView = new TileView(getActivity());
    tileView.setDecoder(bitmapDecoder);
    tileView.setDownsampleDecoder(bitmapDecoder);

    tileViewContainer.addView(tileView);
    tileView.addHotSpotEventListener(this);

    int w = currentFloormap.getImageWidth();
    int h = currentFloormap.getImageHeight();

    tileView.setSize(w, h);
    // The hotspot covers every image pixel, for example (0,0) to (1999,999) for a 2000 by 1000
    // map, so a tap anywhere reaches onHotSpotTap.
    hotspot = new HotSpot(0, 0, (w - 1), (h - 1));

    // TileView fills in %row% and %col% for each tile. The four levels, 1 to 0.125, use the
    // scale_100 to scale_12 file sets, and all of them share the scale_6 image for downsampling.
    tileView.addDetailLevel(1f, currentFloormap.getId() + "/scale_100_r_%row%_c_%col%.png", currentFloormap.getId() + "/scale_6_r_0_c_0.png");
    tileView.addDetailLevel(.5f, currentFloormap.getId() + "/scale_50_r_%row%_c_%col%.png", currentFloormap.getId() + "/scale_6_r_0_c_0.png");
    tileView.addDetailLevel(.25f, currentFloormap.getId() + "/scale_25_r_%row%_c_%col%.png", currentFloormap.getId() + "/scale_6_r_0_c_0.png");
    tileView.addDetailLevel(.125f, currentFloormap.getId() + "/scale_12_r_%row%_c_%col%.png", currentFloormap.getId() + "/scale_6_r_0_c_0.png");

    // Marker and slide coordinates throughout this class are base-image pixels, as stored in each
    // asset's xPos and yPos.
    tileView.undefineRelativeBounds();
    tileView.setMarkerAnchorPoints(CENTER_HORIZONTAL_FROM_ASSET, -0.5f);

    tileView.addMarkerEventListener(markerEventListener);

    tileView.setViewportPadding(100);
    addPinsForFloormap();

    // With a startup asset the view zooms to 2x. The callout or slide runs 500 ms later and is
    // skipped if the fragment was destroyed in the meantime.
    if (startupAssetId != null) {
      tileView.setScaleToFit(false);
      tileView.setScale(2d);
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          if (!wasDestroyed) {
            if (!profileMapMode) {
              addCalloutForAsset(startupAssetId, checkStartupAssetVisible);
              // Cleared so that the callout is not reopened by a later rebuild. In profile-map
              // mode it is kept for pin filtering and hotspot taps.
              startupAssetId = null;
              checkStartupAssetVisible = false;
            } else {
              slideToAndCenter(startupAssetId);
            }
          }
        }
      }, 500);
    } else {
      tileView.setScaleToFit(true);
      tileView.setScale(.5d);
      frameTo(.5, .5);
    }
    // Zoom stays between 0.5x and 50x.
    tileView.setScaleLimits(0.5d, 50);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!wasDestroyed) {
          tileView.refresh();
        }
      }
    }, 500);

    // A new TileView starts without hotspots, so the one for the active mode is attached again
    // here.
    if (profileMapMode) {
      setProfileMapMode(true);
    }
    if (addAssetMode) {
      tileView.addHotSpot(hotspot);
    }
  }

  /**
   * In profile-map mode a tap opens the full floor map activity for the startup asset. Otherwise
   * the touch marker moves to the tapped point. unscale turns view pixels into image pixels, for
   * example x = 301 at scale 2 gives 150.5, which is stored as 151.
   */
  @Override
  public void onHotSpotTap(HotSpot hotSpot, int x, int y) {
    if (profileMapMode) {
      if (startupAssetId != null) {
        Intent intent = new Intent(getActivity(), FloormapActivity.class);
        intent.putExtra(ARG_ASSET_ID, startupAssetId);
        getActivity().startActivity(intent);
      }

    } else {
      double markerX = tileView.unscale(x);
      double markerY = tileView.unscale(y);
      if (touchMarker == null) {
        touchMarker = new ImageView(getActivity());
        touchMarker.setImageResource(R.drawable.location_pin_add_resource);
      } else {
        tileView.removeMarker(touchMarker);
      }
      // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel.
      touchMarker.setTag(new Point((int) (markerX + 0.5), (int) (markerY + 0.5)));
      // An anchor of -0.5 and -0.85 centres the pin across the point and lifts it by 85% of its
      // height, so its tip sits on the tap.
      tileView.addMarker(touchMarker, markerX, markerY, CENTER_HORIZONTAL_FROM_ASSET, -0.85f);
    }
  }

  /**
   * Returns null until a hotspot tap has placed the marker, and again after add-asset mode is
   * turned off.
   */
  public Point getAddAssetLocation() {
    if (touchMarker != null && touchMarker.getTag() instanceof Point) {
      return (Point) touchMarker.getTag();
    } else {
      return null;
    }
  }

  /**
   * Returns an asset only in select mode while the callout is on screen.
   */
  public FloorMapAssetVO getSelectedAsset() {
    if (selectAssetMode && callout != null && callout.isShown()) {
      return (FloorMapAssetVO) callout.getTag();
    }
    return null;
  }

  public FloorMapVO getFloormap() {
    return currentFloormap;
  }

  /**
   * A zero x or y is treated as an asset without a position, so the view doesn't move.
   */
  private void slideToAndCenter(String assetId) {
    if (tileView == null) return;

    FloorMapAssetVO foundAsset = null;
    for (FloorMapAssetVO asset : floormapAssets) {
      if (asset.getId().equals(assetId)) {
        foundAsset = asset;
        break;
      }
    }

    if (foundAsset != null) {
      double offsetX = foundAsset.getxPos();
      double offsetY = foundAsset.getyPos();
      if (offsetX != 0 && offsetY != 0) {
        tileView.slideToAndCenter(offsetX, offsetY);
      }
    }
  }

  public void addCalloutForAsset(String assetId) {
    addCalloutForAsset(assetId, false);
  }

  /**
   * Every asset with this id is handled. A position counts only if it is non-zero and inside the
   * image, so x = 2000 on a 2000-wide map fails. Failing assets open their profile only when
   * checkIfVisible is true.
   */
  public void addCalloutForAsset(String assetId, boolean checkIfVisible) {
    if (tileView == null) return;

    for (FloorMapAssetVO asset : floormapAssets) {
      if (asset.getId().equals(assetId)) {
        int offsetX = asset.getxPos();
        int offsetY = asset.getyPos();
        if (offsetX != 0 && offsetY != 0
            && offsetX >= 0 && offsetY >= 0
            && offsetX < currentFloormap.getImageWidth() && offsetY < currentFloormap.getImageHeight()) {
          addCallout(asset);
        } else if (checkIfVisible) {
          Intent intent = ProfileDetailBaseActivity.prepareProfileDetailsActivityIntent(getActivity());
          intent.putExtra("id_key", asset.getId());
          intent.putExtra("type_key", IOUtils.encodeEnumToInt(SocialItemType.ASSET));
          startActivity(intent);
        }
      }
    }
  }

  /**
   * Orders pins by ascending y, so they are added from the top of the map downwards.
   */
  private class PinImageViewComparator implements Comparator<FloorMapAssetVO> {
    @Override
    public int compare(FloorMapAssetVO lhs, FloorMapAssetVO rhs) {
      return (Integer.valueOf(lhs.getyPos())).compareTo(Integer.valueOf(rhs.getyPos()));
    }
  }

  /**
   * Draws every positioned asset, except in profile-map mode, where only the startup asset is
   * drawn.
   */
  private void addPinsForFloormap() {
    if (tileView == null) return;
    for (FloorMapAssetVO floormapAsset : floormapAssets) {
      if (!profileMapMode || (profileMapMode && startupAssetId != null && floormapAsset.getId().equals(startupAssetId))) {
        if (floormapAsset.getxPos() != 0 && floormapAsset.getyPos() != 0) {
          addPin(floormapAsset);
        }
      }
    }
  }

  /**
   * The asset is stored in the view's tag so that markerEventListener can open its callout. The
   * returned marker is kept for removal.
   */
  private void addPin(FloorMapAssetVO floormapAsset) {
    ImageView imageView = new ImageView(getActivity());
    int drawableId = getDrawable(getActivity(), buildImageName(floormapAsset));
    imageView.setImageResource(drawableId);
    imageView.setTag(floormapAsset);
    View marker = tileView.addMarker(imageView, floormapAsset.getxPos(), floormapAsset.getyPos(), CENTER_HORIZONTAL_FROM_ASSET, -0.85f);
    if (marker != null) {
      floormapPinsMap.put(floormapAsset.getId(), marker);
    }
  }

  /**
   * getIdentifier returns 0 when no drawable has that name, and that case falls back to the
   * generic pin, as does a null context or name.
   */
  public static int getDrawable(Context context, String name) {
    if (context == null || name == null) {
      return R.drawable.location_pin_other;
    }
    int drawableId = context.getResources().getIdentifier(name,
        "drawable", context.getPackageName());
    return drawableId != 0 ? drawableId : R.drawable.location_pin_other;
  }

  /**
   * The alias is parsed as an index into assetTypeKeys, and a non-numeric alias throws. For
   * example, alias "3" with status 2 gives "location_pin_" + assetTypeKeys[3] + "_problem". Status
   * 1 adds no suffix, and an unknown type leaves the bare prefix.
   */
  private String buildImageName(FloorMapAssetVO floormapAsset) {
    String imageName = "location_pin_";
    FloorMapAssetTypeVO assetType = findAssetType(floormapAsset.getAssetTypeId());
    if (assetType != null) {
      imageName += FloormapAssetFilterListActivity.assetTypeKeys[Integer.parseInt(assetType.getAlias())];
      if (floormapAsset.getAssetStatus() == 0) {
        imageName += "_unknown";
      } else if (floormapAsset.getAssetStatus() == 2) {
        imageName += "_problem";
      }
    }
    return imageName;
  }

  private FloorMapAssetTypeVO findAssetType(String assetTypeId) {
    for (FloorMapAssetTypeVO assetType : floorMapAssetTypes) {
      if (assetType.getId().equals(assetTypeId)) {
        return assetType;
      }
    }
    return null;
  }

  /**
   * Works from floormapAssets, so it must run before that list is replaced.
   */
  private void removePinsForFloormap() {
    for (FloorMapAssetVO floormapAsset : floormapAssets) {
      removePin(floormapAsset);
    }
    if (tileView != null) {
      tileView.removeMarker(callout);
    }
  }

  private void removePin(FloorMapAssetVO floormapAsset) {
    View marker = floormapPinsMap.get(floormapAsset.getId());
    if (marker != null) {
      if (tileView != null) {
        tileView.removeMarker(marker);
      }
      floormapPinsMap.remove(floormapAsset.getId());
    }
  }

  /**
   * Does nothing in add-asset or profile-map mode. Sizes are measured in pixels and converted to
   * dp before they are compared with map coordinates.
   */
  private void addCallout(FloorMapAssetVO asset) {
    if (addAssetMode || profileMapMode) return;
    callout.setData(asset, findAssetType(asset.getAssetTypeId()));
    callout.setTag(asset);

    final double xCoord = asset.getxPos();
    final double yCoord = asset.getyPos();
    float relx;

    callout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int srcWidth = (int) ResourceHelper.pixelsToDip(callout.getContext(), callout.getMeasuredWidth());
    int srcHeight = (int) ResourceHelper.pixelsToDip(callout.getContext(), callout.getMeasuredHeight());

    //calculate callout offset to show above marker
    float rely = BELOW_ASSET;
    double diffBottom = tileView.getBaseHeight() - yCoord;
    // For example, a base height of 1000, y = 950 and a callout 120 tall give 50 < 120, so the
    // callout goes above the pin.
    if (diffBottom < srcHeight) {
      rely = ABOVE_ASSET;
    }

    //calculate callout offset to center HORIZONTAL above marker
    relx = CENTER_HORIZONTAL_FROM_ASSET;
    // srcWidth / 2 is integer division. Near the left edge, x = 40 with a width of 200 gives -0.4,
    // and -0.4 - 0.1 + 0.5 = 0.0, so the callout starts at the pin.
    if (xCoord <= (srcWidth / 2)) { //Near left edge
      float percentPastEdge = (float) -(xCoord) / (srcWidth / 2);
      relx = percentPastEdge - EXTRA_PADDING - CENTER_HORIZONTAL_FROM_ASSET;

    } else { //Check near right edge
      double diffRight = tileView.getBaseWidth() - xCoord;
      // Near the right edge, a base width of 1000 with x = 990 and a width of 200 gives -0.1, and
      // -0.1 - 0.1 = -0.2, which shifts the callout left.
      if (diffRight < (srcWidth / 2.0f)) { //Near right edge
        float percentPastEdge = -(float) (tileView.getBaseWidth() - xCoord) / (srcWidth / 2.0f);
        relx = percentPastEdge - EXTRA_PADDING;
      }
    }

    tileView.slideToAndCenter(xCoord, yCoord);
    if (selectAssetMode) {
      // The old callout marker is removed first, so that only one callout is on the map.
      tileView.removeMarker(callout);
      tileView.addMarker(callout, xCoord, yCoord, relx, rely);
      callout.showSelected(true);
    } else if (profileMapMode) {
      tileView.removeMarker(callout);
      tileView.addMarker(callout, xCoord, yCoord, relx, rely);
      callout.showSelected(false);
    } else {
      tileView.removeMarker(callout);
      tileView.addMarker(callout, xCoord, yCoord, relx, rely);
      callout.showSelected(false);
    }

    callout.transitionIn();
  }

  /**
   * Paired with resume in onResume, which reactivates the same view.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (tileView != null) {
      tileView.clear();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (tileView != null) {
      tileView.resume();
    }
  }

  /**
   * wasDestroyed is set only when a view exists, which is also the only case in which addTileView
   * has posted delayed runnables.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (tileView != null) {
      wasDestroyed = true;
      tileView.destroy();
      tileView = null;
    }
  }

  /**
   * Posted to the view's queue, and checked again when it runs, because the view can be destroyed
   * before then.
   */
  public void frameTo(final double x, final double y) {
    if (tileView == null) return;
    tileView.post(new Runnable() {
      @Override
      public void run() {
        if (tileView != null && !wasDestroyed) {
          tileView.moveToAndCenter(x, y);
        }
      }
    });
  }

  /**
   * For example, [0, 2] becomes "0,2", which is inlined into the SQL IN list.
   */
  private String getCommaDelimitedList(List<?> list) {
    return (list.toString()).replace("[", "").replace("]", "").replace(", ", ",");
  }

  /**
   * The asset types load every row. The floor map is selected by ID. Assets are selected by floor
   * map, by status and optionally by type.
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle cursorData) {
    String query;
    String[] args = null;
    if (id == FLOORMAP_ASSET_TYPES_LOADERID) {
      return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETTYPE_URI, null, null, null, null);
    } else if (id == FLOORMAP_LOADERID) {
      query = "ID = ?";
      args = new String[1];
      args[0] = cursorData.getString(ARG_FLOORMAP_ID); //Floormap ID
      return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAP_URI, null, query, args, null);
    } else if (id == FLOORASSETS_LOADERID || id == FLOORASSETS_FILTER_LOADERID) {
      query = "FLOORMAPID = ?";
      List<String> selectionArgs = new ArrayList<>();
      // Selection arguments follow the placeholders in order: the floor map id first, then the
      // type ids added below.
      selectionArgs.add(String.valueOf(cursorData.getString(ARG_FLOORMAP_ID)));

      if (bShowUnknownAssets || bShowGoodAssets || bShowBadAssets) {
        query += " AND ASSETSTATUS IN (";
        List<Integer> values = new ArrayList<>();
        if (bShowUnknownAssets) {
          values.add(0); //ASSET_STATUS_UNKNOWN
        }
        if (bShowGoodAssets) {
          values.add(1); //ASSET_STATUS_GOOD
        }
        if (bShowBadAssets) {
          values.add(2); //ASSET_STATUS_PROBLEM
        }
        // For example, unknown and bad selected give "FLOORMAPID = ? AND ASSETSTATUS IN (0,2)".
        query += getCommaDelimitedList(values) + ")";
      } else { //No asset status selected
        // With no status selected, only rows whose status is outside 0 to 2 match.
        query += " AND ASSETSTATUS NOT IN (0,1,2)";
      }

      if (typeIdsShowList.size() > 0) {
        query += " AND ASSETTYPEID IN (" +
            MyitDatabaseHelper.makePlaceholders(typeIdsShowList.size()) + ")";
      }

      Log.d("locationfilter", "CursorLoader onCreateLoader with query + " + query);
      selectionArgs.addAll(typeIdsShowList);
      args = selectionArgs.toArray(new String[selectionArgs.size()]);
      // The provider sorts by NAME, and onLoadFinished sorts the list again by y.
      return new CursorLoader(getActivity(), MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, null,
          query, args, "NAME");
    }

    // Any other id has no loader.
    return null;
  }

  /**
   * An empty cursor adds nothing. An empty types result never reaches loadAssets, and an empty
   * floor map result leaves currentFloormap null.
   */
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
    int id = loader.getId();
    if (id == FLOORMAP_ASSET_TYPES_LOADERID) {
      if (c.moveToFirst()) {
        do {
          FloorMapAssetTypeVO building = new FloorMapAssetTypeVO(c);
          floorMapAssetTypes.add(building);
        } while (c.moveToNext());
        loadAssets();
      }

    } else if (id == FLOORMAP_LOADERID) {
      currentFloormap = null;
      if (c.moveToFirst()) {
        FloorMapVO floormap = new FloorMapVO(c);
        if (currentFloormap == null) {
          currentFloormap = floormap;
        }
        setFloormap(currentFloormap, startupAssetId);
      }

    } else if (id == FLOORASSETS_LOADERID || id == FLOORASSETS_FILTER_LOADERID) {
      // Old pins are removed while floormapAssets still lists them, and only then is the list
      // refilled.
      removePinsForFloormap();
      floormapAssets.clear();
      if (c.moveToFirst()) {
        do {
          FloorMapAssetVO floorMapAsset = new FloorMapAssetVO(c);
          floormapAssets.add(floorMapAsset);
        } while (c.moveToNext());
        Collections.sort(floormapAssets, new PinImageViewComparator());
      }

      // The main load builds a new TileView. A filter load only redraws pins on the existing view.
      if (id == FLOORASSETS_LOADERID) {
        if (currentFloormap != null) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              addTileView();
            }
          });
        }

      } else if (id == FLOORASSETS_FILTER_LOADERID) {
        addPinsForFloormap();
      }
    }
  }

  /**
   * The cursor behind the asset list is no longer valid after a reset, so the pins built from it
   * are removed and the list is emptied.
   */
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    int id = loader.getId();
    if (id == FLOORMAP_LOADERID) {

    } else if (id == FLOORASSETS_LOADERID || id == FLOORASSETS_FILTER_LOADERID) {
      removePinsForFloormap();
      floormapAssets.clear();
    }
  }
}
