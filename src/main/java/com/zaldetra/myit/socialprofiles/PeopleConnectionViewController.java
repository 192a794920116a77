/*
 * Builds the list shown for a set of connections: people, services, locations, groups and
 * resources, each as a titled section. Services and resources also get a live status that arrives
 * later through LoaderManager cursor loaders. notifyDataChanged starts those loaders, measures the
 * widest status text and rebuilds listData. Each loader callback then writes its status into the
 * same ItemInfo objects the list shows, found through id maps, and asks the adapter to redraw.
 * Assets load in two steps: the asset rows give type ids for a second loader, whose rows fill
 * assetStatusForType. ConnectionAdapter flattens listData into one position list and rebuilds it
 * after each data-change notice.
 */
package com.zaldetra.myit.socialprofiles;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.components.ProfileImageIcon;
import com.zaldetra.myit.contentprovider.MyitContentProvider;
import com.zaldetra.myit.socialprofiles.PeopleConnectionFragment.AssetInfo;
import com.zaldetra.myit.socialprofiles.PeopleConnectionFragment.GroupInfo;
import com.zaldetra.myit.socialprofiles.PeopleConnectionFragment.ItemInfo;
import com.zaldetra.myit.socialprofiles.PeopleConnectionFragment.LocationInfo;
import com.zaldetra.myit.socialprofiles.PeopleConnectionFragment.PeopleInfo;
import com.zaldetra.myit.socialprofiles.PeopleConnectionFragment.ServiceInfo;
import com.zaldetra.myit.util.LoaderIdGenerator;
import com.zaldetra.myit.util.ResourceHelper;
import com.zaldetra.myit.vo.FloorMapAssetTypeVO;
import com.zaldetra.myit.vo.FloorMapAssetVO;
import com.zaldetra.myit.vo.FloorMapAssetVO.AssetStatus;
import com.zaldetra.myit.vo.socialprofile.AvailabilityExtraData.AvailabilityStatus;
import com.zaldetra.myit.vo.socialprofile.AvailabilityExtraData.StatusUIRepresentationHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import static com.zaldetra.myit.vo.FloorMapAssetVO.setupProperStatusImg;
import static com.zaldetra.myit.vo.FloorMapAssetVO.setupProperStatusText;

public class PeopleConnectionViewController implements LoaderManager.LoaderCallbacks<Cursor> {
    private final Context ctx;
    private final LayoutInflater localInflater;
    private final StatusUIRepresentationHolder statusIconHolder;
    /**
     * One pair per non-empty category: the section title with its count, and the category list
     * itself from data. The adapter holds this same list, so clearing and refilling it here
     * changes what the adapter shows once notifyDataSetChanged runs.
     */
    private final ArrayList<Pair<String, ArrayList<? extends ItemInfo>>> listData;
    private final ConnectionAdapter connectionAdapter;
    /**
     * The three loader ids are taken from LoaderIdGenerator when the controller is built. Each
     * instance therefore uses its own ids in the LoaderManager it shares.
     */
    private final int FLOORMAP_ASSETS_LOADER;
    private final int FLOORMAP_ASSETS_TYPE_LOADER;
    private final int SERVICE_INFO_LOADER;
    private final LoaderManager lm;
    private PeopleConnectionFragment.ConnectionDataHolder data;
    /**
     * These are set only when the matching loader is started. cancelDataLoad uses them to know
     * which ids to destroy.
     */
    private Loader<Cursor> assetLoader;
    private Loader<Cursor> assetTypeLoader;
    private Loader<Cursor> serviceInfoLoader;
    /**
     * Maps an asset type id to its status-text holder. parseAssetTypeData fills it and
     * setupStatusForAsset reads it. A missing entry hides that asset's status.
     */
    private HashMap<String, FloorMapAssetVO.AssetStatusHolder> assetStatusForType;
    /**
     * These maps are rebuilt on every query. They map loader rows back to the ItemInfo objects
     * held in data, so setting a status here changes the listed item directly.
     */
    private HashMap<String, AssetInfo> assetForId;
    private HashMap<String, ServiceInfo> serviceForId;
    private static final String ITEM_IDS = "itemIds";

    public PeopleConnectionViewController(LayoutInflater localInflater, Context ctx, LoaderManager lm,
                                          PeopleConnectionFragment.ConnectionDataHolder data) {
        this.data = data;
        this.localInflater = localInflater;
        this.ctx = ctx;
        this.lm = lm;
        this.statusIconHolder = new StatusUIRepresentationHolder(ctx.getResources());

        this.listData = new ArrayList<Pair<String, ArrayList<? extends ItemInfo>>>();
        this.assetStatusForType = new HashMap<String, FloorMapAssetVO.AssetStatusHolder>();
        this.connectionAdapter = new ConnectionAdapter(listData);

        FLOORMAP_ASSETS_LOADER = LoaderIdGenerator.getSingleton().getNextLoaderId();
        FLOORMAP_ASSETS_TYPE_LOADER = LoaderIdGenerator.getSingleton().getNextLoaderId();
        SERVICE_INFO_LOADER = LoaderIdGenerator.getSingleton().getNextLoaderId();
    }

    public ListAdapter getAdapter() {
        return connectionAdapter;
    }


    /**
     * Destroys only the loaders that were started and clears the references, so a second call does
     * nothing. initLoader keeps an existing loader for an id along with its first args. A new id
     * set is therefore queried only after the loader has been destroyed this way.
     */
    public void cancelDataLoad() {
        if (assetLoader != null) {
            lm.destroyLoader(FLOORMAP_ASSETS_LOADER);
            assetLoader = null;
        }
        if (assetTypeLoader != null) {
            lm.destroyLoader(FLOORMAP_ASSETS_TYPE_LOADER);
            assetTypeLoader = null;
        }
        if (serviceInfoLoader != null) {
            lm.destroyLoader(SERVICE_INFO_LOADER);
            serviceInfoLoader = null;
        }

    }

    public void notifyDataChanged() {
        // The queries start before the list is rebuilt, but their results come back through
        // onLoadFinished. Each result then triggers its own redraw.
        queryAssetObjects();
        queryServcieObjects();
        // The width is measured before updateListData notifies the adapter, so rows bound after
        // that notice get the new text.
        String longestText = new LongestTextDeterminer().determineLongestStatusText();
        connectionAdapter.setLongestStatusText(longestText);
        updateListData();
    }

    /**
     * Sections always appear in this order: people, services, locations, groups, resources. Every
     * list in data must be non-null, because updateCategoryData calls isEmpty on it.
     */
    private void updateListData() {
        listData.clear();
        Resources resources = ctx.getResources();
        String sectionTitle = resources.getString(R.string.people_connection_fragment_people_list_title);
        updateCategoryData(sectionTitle, data.allPeople);
        sectionTitle = resources.getString(R.string.people_connection_fragment_services_list_title);
        updateCategoryData(sectionTitle, data.allServices);
        sectionTitle = resources.getString(R.string.people_connection_fragment_locations_list_title);
        updateCategoryData(sectionTitle, data.allLocations);
        sectionTitle = resources.getString(R.string.people_connection_fragment_groups_list_title);
        updateCategoryData(sectionTitle, data.allGroups);
        sectionTitle = resources.getString(R.string.people_connection_fragment_resources_list_title);
        updateCategoryData(sectionTitle, data.allResources);
        listDataUpdated();
    }

    /**
     * Empty categories get no section. A non-empty one gets its size appended after a space, e.g.
     * a people title with 3 entries becomes that title followed by " 3".
     */
    private void updateCategoryData(String sectionTitle, ArrayList<? extends ItemInfo> list) {
        if (!list.isEmpty()) {
            sectionTitle += " " + list.size();
            Pair<String, ArrayList<? extends ItemInfo>> pair = new Pair<String, ArrayList<? extends ItemInfo>>(sectionTitle, list);
            listData.add(pair);
        }
    }

    private void listDataUpdated() {
        connectionAdapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Every branch reads the ITEM_IDS array from args, which each initLoader and restartLoader
        // call in this class supplies. Any other loader id returns null.
        CursorLoader loader = null;
        if (loaderId == FLOORMAP_ASSETS_LOADER) {
            String selection = "ID IN ";
            String[] ids = args.getStringArray(ITEM_IDS);
            selection += ResourceHelper.formatSQLQueryFromIdArray(ids);
            loader =
                    new CursorLoader(this.ctx, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSET_URI, null, selection, null, null);
        } else if (loaderId == FLOORMAP_ASSETS_TYPE_LOADER) {
            String selection = "ID IN ";
            String[] ids = args.getStringArray(ITEM_IDS);
            selection += ResourceHelper.formatSQLQueryFromIdArray(ids);
            loader =
                    new CursorLoader(this.ctx, MyitContentProvider.CONTENT_LOCATIONFLOORMAPASSETTYPE_URI, null, selection, null, null);
        } else if (loaderId == SERVICE_INFO_LOADER) {
            String selection = "ID IN ";
            String[] ids = args.getStringArray(ITEM_IDS);
            selection += ResourceHelper.formatSQLQueryFromIdArray(ids);
            loader =
                    new CursorLoader(this.ctx, MyitContentProvider.CONTENT_SERVICEAVAILABILITY_URI, null, selection, null, null);

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The three result handlers are picked by loader id, matching the three ids handed out in
        // the constructor.
        if (loader.getId() == FLOORMAP_ASSETS_LOADER) {
            parseAssetData(cursor);
        } else if (loader.getId() == FLOORMAP_ASSETS_TYPE_LOADER) {
            parseAssetTypeData(cursor);
        } else if (loader.getId() == SERVICE_INFO_LOADER) {
            parseServcieData(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The map is replaced even when there are no services, so results cannot match stale entries.
     * With zero services no loader is started. If two services share an id, the later one wins in
     * the map, but both copies stay in the id array.
     */
    private void queryServcieObjects() {
        int size = data.allServices.size();
        serviceForId = new HashMap<String, ServiceInfo>(size);
        if(size != 0){
            String[] ids = new String[size];
            int i = 0;
            for (ServiceInfo service : data.allServices) {
                ids[i++] = service.id;
                serviceForId.put(service.id, service);
            }
            Bundle args = new Bundle();
            args.putStringArray(ITEM_IDS, ids);
            serviceInfoLoader = lm.initLoader(SERVICE_INFO_LOADER, args, this);

        }
    }

    /**
     * Works like queryServcieObjects but for data.allResources. It starts only the first of the
     * two asset loads.
     */
    private void queryAssetObjects() {
        int size = data.allResources.size();
        assetForId = new HashMap<String, AssetInfo>(size);
        if(size != 0) {
            String[] ids = new String[size];
            int i = 0;
            for (AssetInfo asset : data.allResources) {
                ids[i++] = asset.id;
                assetForId.put(asset.id, asset);
            }

            Bundle args = new Bundle();
            args.putStringArray(ITEM_IDS, ids);
            assetLoader = lm.initLoader(FLOORMAP_ASSETS_LOADER, args, this);
        }
    }

    /**
     * Copies each row's status and type id onto the AssetInfo with the same id. Rows with no match
     * still add their type id. The HashSet drops repeats: assets of types T1, T1 and T2 give the
     * id set {T1, T2}. restartLoader replaces any earlier type query with this id set. The redraw
     * waits for parseAssetTypeData. An empty cursor starts no type query.
     */
    protected void parseAssetData(Cursor asset) {
        if (asset.moveToFirst()) {
            HashSet<String> assetTypeIds = new HashSet<String>();
            do {

                FloorMapAssetVO assetVO = new FloorMapAssetVO(asset);
                AssetStatus status = assetVO.getAssetStatusParsed();
                String typeId = assetVO.getAssetTypeId();
                AssetInfo assetInfo = assetForId.get(assetVO.getId());
                if (assetInfo != null) {
                   assetInfo.setStatus(status);
                   assetInfo.setAssetTypeId(typeId);
                }
                assetTypeIds.add(typeId);

            } while (asset.moveToNext());

            String[] ids = new String[assetTypeIds.size()];
            assetTypeIds.toArray(ids);

            Bundle args = new Bundle();
            args.putStringArray(ITEM_IDS, ids);
            assetTypeLoader = lm.restartLoader(FLOORMAP_ASSETS_TYPE_LOADER, args, this);
        }
    }

    private void parseAssetTypeData(Cursor assetType) {

        // The map is emptied before filling. An empty cursor leaves it empty and skips the redraw,
        // so asset statuses stay hidden.
        assetStatusForType.clear();
        if (assetType.moveToFirst()) {
            do {
                FloorMapAssetTypeVO assetTypeVO = new FloorMapAssetTypeVO(assetType);
                FloorMapAssetVO.AssetStatusHolder holder = new FloorMapAssetVO.AssetStatusHolder(ctx.getResources(), assetTypeVO);
                String typeId = assetTypeVO.getId();
                assetStatusForType.put(typeId, holder);

            } while (assetType.moveToNext());
            listDataUpdated();
        }

    }

    /**
     * Reads the ID and STATUS columns. getColumnIndexOrThrow throws if either column is missing.
     * The int status is later used as an index into serviceStatusArray. Rows whose id matches no
     * listed service are ignored.
     */
    private void parseServcieData(Cursor service) {
        if (service.moveToFirst()) {
            do {
                String id = service.getString(service.getColumnIndexOrThrow("ID"));
                int status = service.getInt(service.getColumnIndexOrThrow("STATUS"));
                ServiceInfo serviceInfo = serviceForId.get(id);
                if(serviceInfo != null) {
                    serviceInfo.setStatus(status);
                }
            } while (service.moveToNext());
            listDataUpdated();
        }
    }




    /**
     * Measures every status string that people, group and resource rows can show, using a Paint
     * sized like the theme's small text appearance. It keeps the widest one.
     */
    private class LongestTextDeterminer {
        private String longestStr = null;
        private float longestLen = 0f;
        private final Resources resources;
        private final Paint meter;

        public LongestTextDeterminer() {
            this.meter = new Paint();
            this.resources = ctx.getResources();
            TypedValue value = new TypedValue();
            Resources.Theme theme = ctx.getTheme();
            // Resolving the attribute gives a style resource in value.data, and textSize is then
            // read from that style. getDimensionPixelSize returns -1 when the style sets no
            // textSize.
            theme.resolveAttribute(android.R.attr.textAppearanceSmall, value, true);
            int[] textSizeAttr = new int[]{android.R.attr.textSize};
            TypedArray arr = ctx.obtainStyledAttributes(value.data, textSizeAttr);
            int textSize = arr.getDimensionPixelSize(0, -1);
            // A TypedArray must be recycled once it has been read.
            arr.recycle();
            meter.setTextSize(textSize);
        }

        /**
         * Services and locations add no candidates. With no people, groups or resources the result
         * is null, and that null is passed to setLongestStatusText.
         */
        String determineLongestStatusText() {
            if (!data.allPeople.isEmpty()) {
                measurePeopleStatuses();
            }
            if (!data.allGroups.isEmpty()) {
                measureGroupStatuses();
            }
            if (!data.allResources.isEmpty()) {
                measureResourcesStatuses();
            }
            return longestStr;
        }

        private void measurePeopleStatuses() {
            // Walks every AvailabilityStatus value. Values without a case add no candidate.
            AvailabilityStatus[] values = AvailabilityStatus.values();
            for (AvailabilityStatus cs : values) {
                switch (cs) {
                    case AVAILABLE:
                        measureAndCompareText(resources.getString(R.string.people_connection_fragment_available_status));
                        break;
                    case AWAY:
                        measureAndCompareText(resources.getString(R.string.people_connection_fragment_away_status));
                        break;
                    case BUSY:
                        measureAndCompareText(resources.getString(R.string.people_connection_fragment_busy_status));
                        break;
                    case UNKNOWN:
                        measureAndCompareText(resources.getString(R.string.people_connection_fragment_unknown_status));
                        break;
                    case EXCHANGE_NOT_CONFIGURED:
                        measureAndCompareText(resources.getString(R.string.people_connection_fragment_exchange_not_configured_status));
                        break;

                    default:
                        break;
                }
            }
        }

        private void measureGroupStatuses() {
            // "9999" is the widest count a group row prints unabbreviated, since larger counts are
            // shortened by setupStatusForGroup. Group rows hide the status image, so the image
            // margin and size are taken off before comparing. Example: text 120px wide, margin 8,
            // image 16 gives 96 to compare.
            String status = resources.getString(R.string.people_connection_fragment_people_num_in_group_label, "9999");
            float l = meter.measureText(status);
            float imageSpace = resources.getDimension(R.dimen.people_connection_status_image_right_margine);
            float imageSize = resources.getDimension(R.dimen.people_connection_status_image_size);
            imageSpace += imageSize;
            l -= imageSpace;
            if (l > longestLen) {
                longestLen = l;
                longestStr = status;
            }
        }

        private void measureResourcesStatuses() {
            String status = resources.getString(R.string.people_connection_fragment_res_status_busy_until);
            // " 23:33p" is appended as a wide sample time, so the candidate is as long as a real
            // busy-until text.
            status += " 23:33p";
            measureAndCompareText(status);
        }

        /**
         * The comparison is strictly greater, so on a tie the string measured first is kept.
         */
        private void measureAndCompareText(String str) {
            float l = meter.measureText(str);
            if (l > longestLen) {
                longestLen = l;
                longestStr = str;
            }
        }
    }

    /**
     * Shows listData as one flat list: each section's title row, then its items. Positions, view
     * types and items are cached and rebuilt lazily after a data-change notice.
     */
    private class ConnectionAdapter extends BaseAdapter {
        private final static int DATA_ITEM_TYPE = 0;
        private final static int CATEGORY_TITLE_TYPE = 1;
        /**
         * Sentinel count meaning the cached layout is stale. getCount, getItemViewType and getItem
         * each rebuild the layout first when they see it.
         */
        private final static int NEED_RECALCULATE = -2;
        private int totalItemCount;
        private int[] typeArray;
        private final LayoutInflater li;
        private ArrayList<Object> items;
        /**
         * Loaded once and indexed by the int service status in updateServiceStatus.
         */
        private final String[] serviceStatusArray;
        private ArrayList<Pair<String, ArrayList<? extends ItemInfo>>> connectionData;
        private String longestStatusText = "";

        ConnectionAdapter(ArrayList<Pair<String, ArrayList<? extends ItemInfo>>> connectionData) {
            this.connectionData = connectionData;
            this.totalItemCount = NEED_RECALCULATE;
            this.serviceStatusArray = ctx.getResources().getStringArray(R.array.sh_status_array);
            this.items = new ArrayList<Object>(32);
            li = localInflater;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the two type constants 0 and 1. ListView needs every value from
            // getItemViewType to be below this count.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (totalItemCount == NEED_RECALCULATE) {
                recalculateState();
            }
            return typeArray[position];
        }

        @Override
        public void notifyDataSetChanged() {
            totalItemCount = NEED_RECALCULATE;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (totalItemCount == NEED_RECALCULATE) {
                recalculateState();
            }
            return totalItemCount;
        }

        /**
         * Two passes: first count the rows, then fill the type array and items. Example: people
         * with 2 entries and groups with 1 give 5 rows, types [1,0,0,1,0] and items [people title,
         * p1, p2, groups title, g1]. index always equals items.size(), so add(index, ...) appends.
         */
        private void recalculateState() {

            totalItemCount = 0;
            for (Pair<String, ArrayList<? extends ItemInfo>> categoryData : connectionData) {
                int size = categoryData.second.size();
                if (size > 0) {
                    totalItemCount += size;
                    totalItemCount++;
                }
            }

            typeArray = new int[totalItemCount];
            items.clear();
            Arrays.fill(typeArray, DATA_ITEM_TYPE);
            int index = 0;
            for (Pair<String, ArrayList<? extends ItemInfo>> categoryData : connectionData) {
                int size = categoryData.second.size();
                if (size > 0) {
                    typeArray[index] = CATEGORY_TITLE_TYPE;
                    items.add(index, categoryData.first);
                    ++index;
                }
                ArrayList<? extends ItemInfo> itemData = categoryData.second;
                for (int i = 0; i < size; i++) {
                    items.add(index, itemData.get(i));
                    ++index;
                }
            }
        }

        @Override
        public Object getItem(int position) {
            if (totalItemCount == NEED_RECALCULATE) {
                recalculateState();
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever the sections change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // The view type also decides which holder a recycled convertView carries. ListView
            // reuses views only within the same type, so the tag casts below match.
            switch (getItemViewType(position)) {
                case DATA_ITEM_TYPE:
                    view = getItemView(position, convertView, parent);
                    break;
                case CATEGORY_TITLE_TYPE:
                    view = getTitleView(position, convertView, parent);
            }

            return view;
        }

        public void setLongestStatusText(String longestStatusText) {
            this.longestStatusText = longestStatusText;
        }

        private View getTitleView(int position, View convertView, ViewGroup parent) {
            TitleViewHolder holder = null;
            View view = convertView;
            if (convertView == null) {
                holder = new TitleViewHolder();
                view = li.inflate(R.layout.fragment_people_connection_section_item, parent, false);
                holder.title = (TextView) view.findViewById(R.id.list_sevtion_title);
                view.setTag(holder);
            } else {
                holder = (TitleViewHolder) view.getTag();
            }

            String str = (String) getItem(position);
            holder.title.setText(str);
            return view;
        }

        private View getItemView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            View view = convertView;
            if (convertView == null) {
                holder = new ItemViewHolder();
                view = li.inflate(R.layout.fragment_people_connection_item, parent, false);
                holder.name = (TextView) view.findViewById(R.id.display_name);
                holder.statusText = (TextView) view.findViewById(R.id.people_status_text);
                holder.statusImg = (ImageView) view.findViewById(R.id.people_status_img);
                holder.profileIcon = (ProfileImageIcon) view.findViewById(R.id.profile_icon);
                holder.statusLongestText = (TextView) view.findViewById(R.id.people_status_longest_text);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            // ROOM and ASSET items are both cast to AssetInfo, so rows of either type must be
            // AssetInfo objects.
            ItemInfo item = (ItemInfo) getItem(position);
            holder.name.setText(item.displayName);
            holder.profileIcon.setImageDataBase64(item.imageBase64Data, item.type);
            // Every row gets the same measured string in statusLongestText.
            holder.statusLongestText.setText(longestStatusText);

            switch (item.type) {
                case PEOPLE:
                    setupStatusForPeople(holder, (PeopleInfo) item);
                    break;
                case ROOM:
                case ASSET:
                    setupStatusForAsset(holder, (AssetInfo) item);
                    break;
                case GROUP:
                    setupStatusForGroup(holder, (GroupInfo) item);
                    break;
                case LOCATION:
                    setupStatusForLocation(holder, (LocationInfo) item);
                    break;
                case SERVICE:
                    setupStatusForService(holder, (ServiceInfo) item);
                    break;

            }
            return view;
        }

        /**
         * The image and text are made visible again on every bind. A recycled row may have had
         * them hidden by asset, group or location setup. A null status clears both while leaving
         * them visible.
         */
        private void setupStatusForPeople(ItemViewHolder holder, PeopleInfo peopleInfo) {
            AvailabilityStatus status = peopleInfo.getStatus();
            if (status != null) {
                holder.statusImg.setImageDrawable(statusIconHolder.getIconForStatus(status));
                holder.statusText.setText(statusIconHolder.getTextForStatus(status));
            } else {
                holder.statusImg.setImageDrawable(null);
                holder.statusText.setText(null);
            }
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusImg.setVisibility(View.VISIBLE);
        }

        private void setupStatusForService(ItemViewHolder holder, ServiceInfo serviceInfo) {
            int status = serviceInfo.getStatus();
            updateServiceStatus(status, holder.statusText, holder.statusImg);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusImg.setVisibility(View.VISIBLE);
        }

        /**
         * Status shows only when the asset's status and its type's holder are both known. Until
         * the type loader finishes, asset rows keep both views hidden.
         */
        private void setupStatusForAsset(ItemViewHolder holder, AssetInfo assetInfo) {
            AssetStatus assetStatus = assetInfo.getStatus();
            if(assetStatus != null){
                FloorMapAssetVO.AssetStatusHolder statusHolder = assetStatusForType.get(assetInfo.getAssetTypeId());
                if (statusHolder != null) {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusImg.setVisibility(View.VISIBLE);
                    setupProperStatusImg(holder.statusImg, assetStatus);
                    setupProperStatusText(holder.statusText, assetStatus, statusHolder);
                    return;
                }
            }
            holder.statusText.setVisibility(View.GONE);
            holder.statusImg.setVisibility(View.GONE);
        }

        /**
         * Counts over 9999 are shown in thousands using integer division: 12345 becomes "12" plus
         * the thousand abbreviation, while 9999 stays "9999". Exactly 1 uses the singular label; 0
         * uses the plural label with "0".
         */
        private void setupStatusForGroup(ItemViewHolder holder, GroupInfo groupInfo) {
            int num = groupInfo.getMemberNumber();
            String numInGroup;
            if (num > 9999) {
                numInGroup = Integer.toString(num / 1000) +
                        ctx.getResources().getString(R.string.people_connection_fragment_people_num_in_group_thousand_abb);
            } else {
                numInGroup = Integer.toString(num);
            }
            holder.statusImg.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            String labelText;
            if (num == 1) {
                labelText = ctx.getResources().getString(R.string.people_connection_fragment_one_person_in_group_label);
            } else {
                labelText = ctx.getResources().getString(R.string.people_connection_fragment_people_num_in_group_label, numInGroup);
            }
            holder.statusText.setText(labelText);
        }

        private void setupStatusForLocation(ItemViewHolder holder, LocationInfo locationInfo) {
            holder.statusText.setVisibility(View.GONE);
            holder.statusImg.setVisibility(View.GONE);
        }

        /**
         * The text is the array entry at state. An index out of range, including a negative one,
         * leaves the text as it was. The image colour is chosen from the listed states. Any other
         * state, e.g. 7, gets orange and the text at index 5, replacing any text set above.
         */
        private void updateServiceStatus(int state, TextView tvStatus, ImageView ivStatus) {
            try {
                tvStatus.setText(serviceStatusArray[state]);
            } catch (ArrayIndexOutOfBoundsException e) {
                // No text for this status: keep the current text
            }

            switch (state) {
                case 1:
                case 2:
                case 30:
                case 50:
                    ivStatus.setImageResource(R.drawable.status_small_orange);
                    break;

                case 3:
                case 60:
                    ivStatus.setImageResource(R.drawable.status_small_red);
                    break;

                case 0:
                case 4:
                case 10:
                case 20:
                    ivStatus.setImageResource(R.drawable.status_small_green);
                    break;

                default: // Unknown status: fall back to the text at index 5
                    ivStatus.setImageResource(R.drawable.status_small_orange);
                    tvStatus.setText(serviceStatusArray[5]);
                    break;
            }
        }


        private class TitleViewHolder {
            TextView title;
        }


        private class ItemViewHolder {
            TextView name;
            ProfileImageIcon profileIcon;
            TextView statusText;
            ImageView statusImg;
            TextView statusLongestText;
        }
    }
}
