package com.meldero.adapters.homescreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldero.R;
import com.meldero.adapters.TextSliderView;
import com.meldero.component.RVItemClickListener;
import com.meldero.component.autoslider.BaseSliderView;
import com.meldero.component.autoslider.PagerIndicator;
import com.meldero.component.autoslider.SliderLayout;
import com.meldero.component.recyclerview.HorizontalNestedRecyclerView;
import com.meldero.dao.ReturnObject;
import com.meldero.listeners.CustomOnClickListener;
import com.meldero.listeners.OnClickCallback;
import com.meldero.listeners.OnLoadMoreListener;
import com.meldero.utils.EPICUtils;
import com.meldero.utils.FontUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * This is the adapter for home fragment
 * implement {@link RVItemClickListener}
 * implement {@link OnClickCallback}
 */
public class AdapterRVHome extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        RVItemClickListener, OnClickCallback {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CHILD = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    private static final int VIEW_TYPE_EMPTY = 3;
    private OnLoadMoreListener loadMoreListener;
    private Context context;
    private LayoutInflater inflater;
    private LinkedHashMap<String, ArrayList<ReturnObject>> listOfData;
    private RVItemClickListener itemClickListener;
    private boolean isLoading;
    private boolean isNextPageExist;
    private int currentPagerNumber = 0;
    private int headerHeight;

    /**
     * Constructor
     *
     * @param context    {@link Context}
     * @param listOfData {@link LinkedHashMap}
     */
    public AdapterRVHome(Context context, LinkedHashMap<String, ArrayList<ReturnObject>> listOfData) {
        inflater = LayoutInflater.from(context);
        this.listOfData = listOfData;
        this.context = context;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // The header height is 40 percent of screen height, for example 1920 px gives 768 px.
        headerHeight = (height * 40) / 100;
    }

    /**
     * Sets the loading
     *
     * @param loading {@link Boolean}
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }


    /**
     * Sets item click listener
     *
     * @param itemClickListener {@link RVItemClickListener}
     */
    public void setItemClickListener(RVItemClickListener<ReturnObject> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER) {
            holder = createHeaderViewHolder(parent);
        } else if (viewType == VIEW_TYPE_CHILD) {
            holder = createChildViewHolder(parent);
        } else if (viewType == VIEW_TYPE_LOADER) {
            View v = inflater.inflate(R.layout.row_item_loading, parent, false);
            holder = new LoaderViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.row_item_home_no_data, parent, false);
            holder = new EmptyViewHolder(v);
        }
        return holder;
    }

    /**
     * This method is used to create Header Holder
     *
     * @param parent {@link ViewGroup}
     * @return {@link RecyclerView.ViewHolder}
     */
    private RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.row_item_home_header, parent, false);
        v.getLayoutParams().height = headerHeight;
        HeaderViewHolder holder = new HeaderViewHolder(v);
        // The pager adapter is detached while sliders are cleared and then attached again, so the
        // pager is not told about the removal partway through.
        PagerAdapter adapter = holder.sliderLayout.getViewPager().getAdapter();
        holder.sliderLayout.getViewPager().setAdapter(null);
        holder.sliderLayout.removeAllSliders();
        holder.sliderLayout.getViewPager().setAdapter(adapter);

        int[] widthHeightCoverFlow = EPICUtils.getWidthHeightCoverFlow(context);
        // These params replace the 40 percent height set above, so the cover-flow height from
        // EPICUtils is the one that applies.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, widthHeightCoverFlow[1]);
        holder.itemView.setLayoutParams(layoutParams);
        holder.sliderLayout.setDrawingCacheEnabled(true);
        holder.sliderLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        return holder;
    }

    /**
     * This method is used to create child holder
     *
     * @param parent {@link ViewGroup}
     * @return {@link RecyclerView.ViewHolder}
     */
    private RecyclerView.ViewHolder createChildViewHolder(ViewGroup parent) {
        View v = inflater.inflate(R.layout.row_item_home_child, parent, false);
        ChildViewHolder holder = new ChildViewHolder(v);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setInitialPrefetchItemCount(3);
        holder.rv_home_child_list.setLayoutManager(layoutManager);
        // Each horizontal list keeps up to 30 offscreen item views, so scrolling back does not
        // rebind them.
        holder.rv_home_child_list.setItemViewCacheSize(30);
        holder.rv_home_child_list.setDrawingCacheEnabled(true);
        holder.rv_home_child_list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Starts with an empty list; onChildBind later fills it through updateDataSet, so holders
        // can be reused across sections.
        AdapterRVHorizontalList adapter = new AdapterRVHorizontalList(context, new ArrayList<ReturnObject>(0));
        adapter.setItemClickListener(this);
        holder.rv_home_child_list.setAdapter(adapter);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Load-more fires when the last row binds. isLoading is set at once, before the 50 ms
        // delayed call, so further binds don't fire it again until setLoading, removeBottomLoader
        // or addToDataSet clears the flag.
        if (position >= getItemCount() - 1 && isNextPageExist && !isLoading && loadMoreListener != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            }, 50);
            isLoading = true;
        }
        // Loader and empty rows have nothing to bind.
        if (holder.getItemViewType() == VIEW_TYPE_CHILD) {
            onChildBind((ChildViewHolder) holder, position);
        } else if (holder.getItemViewType() == VIEW_TYPE_HEADER) {
            onHeaderBind((HeaderViewHolder) holder, position);
        }
    }

    /**
     * Binds header view to data
     *
     * @param holder   {@link HeaderViewHolder}
     * @param position {@link Integer}
     */
    private void onHeaderBind(HeaderViewHolder holder, final int position) {
        // This assumes a "CoverFlowImages" key with a non-null list; the header type only appears
        // when that key exists.
        ArrayList<ReturnObject> listOfCoverFlowData = listOfData.get("CoverFlowImages");
        BaseSliderView.OnSliderClickListener onSliderClickListener = new BaseSliderView.OnSliderClickListener() {
            @Override
            public void onSliderClick(BaseSliderView slider) {
                TextSliderView textSliderView = (TextSliderView) slider;
                ReturnObject episode = textSliderView.returnObject;
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(slider.getView(), position, episode);
                }
            }
        };
        Picasso picasso = Picasso.with(context);
        holder.sliderLayout.removeAllSliders();
        for (ReturnObject returnObject : listOfCoverFlowData) {
            try {
                // Each cover image is dropped from Picasso's cache so the banner reloads it; a
                // failure here is logged and the slide is still added.
                picasso.invalidate(returnObject.getPreviewImageUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            TextSliderView sliderView = new TextSliderView(context, returnObject);
            sliderView.setOnSliderClickListener(onSliderClickListener);
            holder.sliderLayout.addSlider(sliderView);
        }
        holder.sliderLayout.setDuration(4000);
        holder.sliderLayout.getViewPager().getAdapter().notifyDataSetChanged();

        // The saved page is restored only when there are slides, since the position is meaningless
        // on an empty pager.
        if (holder.sliderLayout.getViewPager().getAdapter().getCount() > 0) {
            holder.sliderLayout.setCurrentPosition(currentPagerNumber);
        }
    }

    /**
     * Bind child holder with current data
     *
     * @param holder   {@link ChildViewHolder}
     * @param position {@link Integer}
     */
    private void onChildBind(ChildViewHolder holder, int position) {
        // Position maps to the map's insertion order, because LinkedHashMap keeps keys in the
        // order they were put.
        ArrayList<ReturnObject> listOfChildData = getElementByIndex(listOfData, position);
        String title = getKeyByIndex(listOfData, position);
        holder.txtHeadingFiction.setText(title);
        FontUtils.setCustomFont(holder.txtHeadingFiction, context.getAssets());
        AdapterRVHorizontalList adapter = (AdapterRVHorizontalList) holder.rv_home_child_list.getAdapter();
        adapter.updateDataSet(listOfChildData);
        setClickListener(holder, position);
    }

    /**
     * Sets click listeners on the heading row and "View All"
     *
     * @param holder   {@link ChildViewHolder}
     * @param position {@link Integer}
     */
    private void setClickListener(ChildViewHolder holder, int position) {
        holder.rlHeaderShow.setTag(position);
        holder.txtViewAll.setTag(position);
        holder.rlHeaderShow.setOnClickListener(new CustomOnClickListener(this));
        holder.txtViewAll.setOnClickListener(new CustomOnClickListener(this));
    }

    @Override
    public int getItemCount() {
        return listOfData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Row types come from reserved key names, so a section must not use "CoverFlowImages" or
        // "Load_More_Data" as its title. VIEW_TYPE_EMPTY is never returned here.
        String key = getKeyByIndex(listOfData, position);
        int itemViewtype = 0;
        switch (key) {
            case "CoverFlowImages":
                itemViewtype = VIEW_TYPE_HEADER;
                break;
            case "Load_More_Data":
                itemViewtype = VIEW_TYPE_LOADER;
                break;
            default:
                itemViewtype = VIEW_TYPE_CHILD;
                break;
        }
        return itemViewtype;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are inserted or removed.
        return position;
    }

    /**
     * Gets {@link ArrayList<ReturnObject>} for the specified position index
     *
     * @param hMap  {@link LinkedHashMap}
     * @param index {@link Integer}
     * @return {@link ArrayList<ReturnObject>}
     */
    private ArrayList<ReturnObject> getElementByIndex(LinkedHashMap<String, ArrayList<ReturnObject>> hMap, int index) {
        // Each call copies all values into an array, so lookups cost time in proportion to the
        // number of sections.
        return (ArrayList<ReturnObject>) hMap.values().toArray()[index];
    }

    /**
     * Gets key from {@link LinkedHashMap} for specified position
     *
     * @param hMap  {@link LinkedHashMap}
     * @param index {@link Integer}
     * @return {@link String}
     */
    private String getKeyByIndex(LinkedHashMap<String, ArrayList<ReturnObject>> hMap, int index) {
        return (String) hMap.keySet().toArray()[index];
    }

    /**
     * Provides callbacks for item click
     *
     * @param view     {@link View}
     * @param position {@link Integer}
     * @param object   {@link Object}
     */
    @Override
    public void onItemClicked(View view, int position, Object object) {
        if (itemClickListener != null) {
            itemClickListener.onItemClicked(view, position, object);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The banner page is saved when the header is recycled so onHeaderBind can return to
            // it.
            currentPagerNumber = headerViewHolder.sliderLayout.getCurrentPosition();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Shows bottom loader
     */
    public void showBottomLoader() {
        try {
            // The null list is stored under the loader key; the loader row never reads it.
            // A loader already shown is left as it is: there is no new row to announce.
            if (!listOfData.containsKey("Load_More_Data")) {
                listOfData.put("Load_More_Data", null);
                notifyItemInserted(listOfData.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes bottom loader
     */
    public void removeBottomLoader() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Clearing is delayed 250 ms and runs on the main thread; isLoading resets even when no
        // loader is present.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    isLoading = false;
                    if (listOfData.containsKey("Load_More_Data")) {
                        listOfData.remove("Load_More_Data");
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 250);
    }

    /**
     * Adds to the existing data set
     * removes 'Load_More_Data' from the map and then adds the next data
     *
     * @param dataList {@link LinkedHashMap<String, ArrayList<ReturnObject>>}
     */
    public void addToDataSet(LinkedHashMap<String, ArrayList<ReturnObject>> dataList) {
        // The loader is removed before putAll, so the new sections follow the existing ones and
        // the loader key is not left between them.
        listOfData.remove("Load_More_Data");
        this.listOfData.putAll(dataList);
        notifyDataSetChanged();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list was told of the change at once; 100 ms later it binds again with
                // loading cleared, so a last row still in view asks for the next page.
                notifyDataSetChanged();
                isLoading = false;
            }
        }, 100);


    }

    /**
     * Sets load more listener callback
     *
     * @param loadMoreListener {@link OnLoadMoreListener}
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Flag to whether the next page exists
     *
     * @param nextPageExist {@link Boolean}
     */
    public void setNextPageExist(boolean nextPageExist) {
        isNextPageExist = nextPageExist;
    }

    /**
     * This is the common click listener for Child view holder view click and "View All" click listener
     *
     * @param v {@link View}
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtViewAll:
            case R.id.rlHeaderShow:
                // The tag is the position captured in setClickListener.
                int position = (int) v.getTag();
                ArrayList<ReturnObject> listOfChildData = getElementByIndex(listOfData, position);
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(v, position, listOfChildData);
                }
                break;
        }
    }

    /**
     * This holds UI for show heading and View all layout
     */
    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView txtHeadingFiction;
        TextView txtViewAll;
        HorizontalNestedRecyclerView rv_home_child_list;
        View rlHeaderShow;

        ChildViewHolder(View itemView) {
            super(itemView);
            txtHeadingFiction = itemView.findViewById(R.id.txtHeadingFiction);
            txtViewAll = itemView.findViewById(R.id.txtViewAll);
            rv_home_child_list = itemView.findViewById(R.id.rv_home_child_list);
            rlHeaderShow = itemView.findViewById(R.id.rlHeaderShow);
        }
    }

    /**
     * This holds UI for appearing of empty list layout
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * This holds UI for appearing of "Load More" layout
     */
    private static class LoaderViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pbHomeProgressBar;

        LoaderViewHolder(View itemView) {
            super(itemView);
            pbHomeProgressBar = itemView.findViewById(R.id.pbHomeProgressBar);
        }
    }

    /**
     * This holds UI for appearing of {@link SliderLayout}
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        SliderLayout sliderLayout;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.sliderLayout = (SliderLayout) itemView.findViewById(R.id.slider);
            sliderLayout.setCustomIndicator((PagerIndicator) itemView.findViewById(R.id.custom_indicator));
        }
    }
}
