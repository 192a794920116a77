/*
 * Stand-in for the TileView library (com.qozix.tileview, not served from any repository): a small
 * working replacement written for this app, with only the members the app calls.
 */
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.qozix.tileview.graphics.BitmapDecoder;
import com.qozix.tileview.hotspots.HotSpot;
import com.qozix.tileview.hotspots.HotSpotEventListener;
import com.qozix.tileview.markers.MarkerEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a large image (setSize, in image pixels) from 256-pixel tiles at several detail levels
 * (addDetailLevel(scale, "…%row%…%col%…", downsample)), scaled (setScale) and scrolled (drag,
 * moveToAndCenter / slideToAndCenter); tiles are decoded off the main thread by the decoder, the
 * downsample image fills in behind them. Markers are views placed at image coordinates with anchor
 * offsets relative to their own size (-0.5 = centred); a tap on a marker goes to the marker
 * listeners, else a tap inside a hot spot to the hot spot listeners.
 */
public class TileView extends ViewGroup {

    private static final int TILE_SIZE = 256;

    private final List<DetailLevel> detailLevels = new ArrayList<>();
    private final Map<View, MarkerPosition> markers = new LinkedHashMap<>();
    private final List<HotSpot> hotSpots = new ArrayList<>();
    private final List<HotSpotEventListener> hotSpotEventListeners = new ArrayList<>();
    private final List<MarkerEventListener> markerEventListeners = new ArrayList<>();
    private final Map<String, Bitmap> tiles = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private final Set<String> decoding = Collections.synchronizedSet(new HashSet<String>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private BitmapDecoder decoder;
    private BitmapDecoder downsampleDecoder;
    private int baseWidth;
    private int baseHeight;
    private double scale = 1;
    private double minScale = 0;
    private double maxScale = Double.MAX_VALUE;
    private boolean scaleToFit;
    private int viewportPadding;
    private float anchorX = -0.5f;
    private float anchorY = -1f;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean destroyed;

    public TileView(Context context) {
        super(context);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- image, detail levels, decoding

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        requestLayout();
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public void addDetailLevel(float detailScale, String pattern, String downsample) {
        detailLevels.add(new DetailLevel(detailScale, pattern, downsample));
        invalidate();
    }

    public void setDecoder(BitmapDecoder decoder) {
        this.decoder = decoder;
    }

    public void setDownsampleDecoder(BitmapDecoder decoder) {
        downsampleDecoder = decoder;
    }

    /** Coordinates are image pixels (no relative bounds). */
    public void undefineRelativeBounds() {
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** Lets go of the decoded tiles (they are decoded again on resume()). */
    public void clear() {
        tiles.clear();
        invalidate();
    }

    public void resume() {
        invalidate();
    }

    public void destroy() {
        destroyed = true;
        executor.shutdownNow();
        tiles.clear();
        markers.clear();
        hotSpots.clear();
        hotSpotEventListeners.clear();
        markerEventListeners.clear();
        removeAllViews();
    }

    // ---- scale and position

    public void setScale(double newScale) {
        scale = Math.max(effectiveMinScale(), Math.min(maxScale, newScale));
        scrollTo(getScrollX(), getScrollY());
        refresh();
    }

    public void setScaleLimits(double min, double max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    /** When on, the image is never scaled smaller than the view. */
    public void setScaleToFit(boolean fit) {
        scaleToFit = fit;
    }

    /** How far (pixels) the image may be scrolled past its edges. */
    public void setViewportPadding(int padding) {
        viewportPadding = padding;
    }

    /** Scaled pixels to image pixels. */
    public double unscale(double value) {
        return value / scale;
    }

    public void moveToAndCenter(double x, double y) {
        scrollTo((int) Math.round(x * scale - getWidth() / 2.0), (int) Math.round(y * scale - getHeight() / 2.0));
    }

    public void slideToAndCenter(double x, double y) {
        // In this stub the view jumps to the point at once, exactly as moveToAndCenter does; in
        // the TileView library slideToAndCenter animates the scroll there.
        moveToAndCenter(x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = (int) (baseWidth * scale) - getWidth() + viewportPadding;
        int maxY = (int) (baseHeight * scale) - getHeight() + viewportPadding;
        super.scrollTo(Math.max(-viewportPadding, Math.min(maxX, x)), Math.max(-viewportPadding, Math.min(maxY, y)));
        invalidate();
    }

    private double effectiveMinScale() {
        double min = minScale;
        if (scaleToFit && getWidth() > 0 && baseWidth > 0 && baseHeight > 0) {
            min = Math.max(min, Math.min((double) getWidth() / baseWidth, (double) getHeight() / baseHeight));
        }
        return min;
    }

    // ---- markers and hot spots

    public void setMarkerAnchorPoints(float anchorX, float anchorY) {
        // No member of this stub reads these defaults, because addMarker always takes its own
        // anchors. In the TileView library they apply to markers added without anchors.
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public View addMarker(View view, double x, double y, float anchorX, float anchorY) {
        if (view.getParent() == null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        markers.put(view, new MarkerPosition(x, y, anchorX, anchorY));
        requestLayout();
        return view;
    }

    public void removeMarker(View view) {
        if (view != null && markers.remove(view) != null) {
            removeView(view);
        }
    }

    public void addMarkerEventListener(MarkerEventListener listener) {
        markerEventListeners.add(listener);
    }

    public void addHotSpot(HotSpot hotSpot) {
        if (!hotSpots.contains(hotSpot)) {
            hotSpots.add(hotSpot);
        }
    }

    public void removeHotSpot(HotSpot hotSpot) {
        hotSpots.remove(hotSpot);
    }

    public void addHotSpotEventListener(HotSpotEventListener listener) {
        hotSpotEventListeners.add(listener);
    }

    public void removeHotSpotEventListener(HotSpotEventListener listener) {
        hotSpotEventListeners.remove(listener);
    }

    // ---- layout, drawing, touch

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (View marker : markers.keySet()) {
            marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(resolveSize((int) (baseWidth * scale), widthMeasureSpec), resolveSize((int) (baseHeight * scale), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (Map.Entry<View, MarkerPosition> entry : markers.entrySet()) {
            View view = entry.getKey();
            MarkerPosition at = entry.getValue();
            int left = (int) Math.round(at.x * scale + at.anchorX * view.getMeasuredWidth());
            int top = (int) Math.round(at.y * scale + at.anchorY * view.getMeasuredHeight());
            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (detailLevels.isEmpty() || baseWidth <= 0 || baseHeight <= 0) {
            return;
        }
        DetailLevel level = detailLevelFor(scale);
        Bitmap downsample = tile(level.downsample, downsampleDecoder != null ? downsampleDecoder : decoder);
        if (downsample != null) {
            canvas.drawBitmap(downsample, null, new RectF(0, 0, (float) (baseWidth * scale), (float) (baseHeight * scale)), null);
        }
        double tileInImage = TILE_SIZE / level.scale;
        double tileOnScreen = tileInImage * scale;
        int firstColumn = (int) Math.max(0, Math.floor(getScrollX() / tileOnScreen));
        int firstRow = (int) Math.max(0, Math.floor(getScrollY() / tileOnScreen));
        int lastColumn = (int) Math.min(Math.ceil(baseWidth / tileInImage) - 1, Math.floor((getScrollX() + getWidth()) / tileOnScreen));
        int lastRow = (int) Math.min(Math.ceil(baseHeight / tileInImage) - 1, Math.floor((getScrollY() + getHeight()) / tileOnScreen));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                String name = level.pattern.replace("%row%", String.valueOf(row)).replace("%col%", String.valueOf(column));
                Bitmap bitmap = tile(name, decoder);
                if (bitmap != null) {
                    float left = (float) (column * tileOnScreen);
                    float top = (float) (row * tileOnScreen);
                    canvas.drawBitmap(bitmap, null, new RectF(left, top,
                            left + (float) (bitmap.getWidth() / level.scale * scale), top + (float) (bitmap.getHeight() / level.scale * scale)), null);
                }
            }
        }
    }

    /** The level drawn at this scale: the least detailed one still at least as detailed as the scale. */
    private DetailLevel detailLevelFor(double atScale) {
        DetailLevel best = null;
        for (DetailLevel level : detailLevels) {
            if (level.scale >= atScale && (best == null || level.scale < best.scale)) {
                best = level;
            }
        }
        if (best == null) {
            for (DetailLevel level : detailLevels) {
                if (best == null || level.scale > best.scale) {
                    best = level;
                }
            }
        }
        return best;
    }

    /** The decoded tile, or null while it is being decoded (the view redraws when it is ready). */
    private Bitmap tile(final String name, final BitmapDecoder tileDecoder) {
        if (tileDecoder == null || name == null) {
            return null;
        }
        if (tiles.containsKey(name)) {
            return tiles.get(name);
        }
        if (!destroyed && decoding.add(name)) {
            final Context context = getContext();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        bitmap = tileDecoder.decode(name, context);
                    } catch (RuntimeException e) {
                        bitmap = null;
                    }
                    tiles.put(name, bitmap);
                    decoding.remove(name);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    });
                }
            });
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub handles only one-finger drag and tap. The pinch and double-tap zoom of the
        // TileView library are absent, so the scale changes only through setScale and
        // setScaleLimits.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    scrollBy((int) (downX - event.getX()), (int) (downY - event.getY()));
                    downX = event.getX();
                    downY = event.getY();
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap((int) event.getX() + getScrollX(), (int) event.getY() + getScrollY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    private void tap(int x, int y) {
        Rect hit = new Rect();
        List<View> views = new ArrayList<>(markers.keySet());
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            view.getHitRect(hit);
            if (view.getVisibility() == VISIBLE && hit.contains(x, y)) {
                for (MarkerEventListener listener : new ArrayList<>(markerEventListeners)) {
                    listener.onMarkerTap(view, x, y);
                }
                return;
            }
        }
        for (HotSpot hotSpot : new ArrayList<>(hotSpots)) {
            if (hotSpot.contains(unscale(x), unscale(y))) {
                for (HotSpotEventListener listener : new ArrayList<>(hotSpotEventListeners)) {
                    listener.onHotSpotTap(hotSpot, x, y);
                }
                return;
            }
        }
    }

    private static final class DetailLevel {
        final float scale;
        final String pattern;
        final String downsample;

        DetailLevel(float scale, String pattern, String downsample) {
            this.scale = scale;
            this.pattern = pattern;
            this.downsample = downsample;
        }
    }

    private static final class MarkerPosition {
        final double x;
        final double y;
        final float anchorX;
        final float anchorY;

        MarkerPosition(double x, double y, float anchorX, float anchorY) {
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
