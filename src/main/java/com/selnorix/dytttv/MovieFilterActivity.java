/*
 * Builds a browse screen for one content category, with a left menu of filters and a five-column
 * grid of results. The category number from the launch query decides which menu entries initView
 * builds and which heading appears, and each entry carries its own request parameter map. Picking
 * an entry passes that map to queryData, which merges it with a page size, drops the previous
 * request and, on success, refills the shared movie list and refreshes the grid. The chosen
 * entry's name is kept in currentFilterName, which the inner left adapter reads to highlight that
 * row. Menu index 0 opens search instead, and grid clicks open a detail screen by movie id.
 */
package com.selnorix.dytttv;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dalvolor.utils.ViewUtil;
import com.selnorix.dytttv.adapter.TvGridAdapter;
import com.selnorix.dytttv.model.MovieModel;
import com.selnorix.dytttv.retrofit.RetrofitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import reco.frame.tv.view.TvGridView;
import reco.frame.tv.view.TvListView;
import reco.frame.tv.view.component.TvBaseAdapter;

import rx.Subscription;
import rx.functions.Action1;

public class MovieFilterActivity extends BaseActivity {
    private TvListView tvListView;
    private TextView tvType;
    private TextView tvCount;
    private TvGridView tvGridView;
    /**
     * Menu entries in display order. List position equals click position, so index 0 must stay the
     * search entry that the click listener treats specially. Every entry has a name, and every
     * entry after index 0 also has a params map.
     */
    private List<JSONObject> leftList = new ArrayList<>();
    /**
     * Current grid results. queryData clears and refills this list in place rather than
     * reassigning it, and the grid click listener indexes it by grid position.
     */
    private List<MovieModel> movieModelList = new ArrayList<>();
    /**
     * Latest in-flight request, kept so the next queryData call can unsubscribe from it before
     * starting another.
     */
    private Subscription subscription;

    private TvGridAdapter tvGridAdapter;
    /**
     * Heading text. initView overwrites it for types 2, 3, 4 and 6, while type 1 and any unmatched
     * type keep this default.
     */
    private String typeName = "电影";
    /**
     * Name of the selected menu entry. The default equals the name of menu entry 1, whose
     * parameters (this type, sortby=time) match the query onCreate starts, so that entry is
     * highlighted on first display.
     */
    private String currentFilterName = "最近更新";

    /**
     * Category number from the launch address. Types 1, 2, 3, 4 and 6 each get extra menu entries,
     * and any other value gets only the four common ones.
     */
    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_filter);
        tvListView = (TvListView) findViewById(R.id.act_movie_filter_list_left);
        tvType = (TextView) findViewById(R.id.act_movie_filter_type);
        tvCount = (TextView) findViewById(R.id.act_movie_filter_tv_count);
        tvGridView = (TvGridView) findViewById(R.id.act_movie_filter_grid_view);

        // A value that is not a decimal integer makes Integer.parseInt throw
        // NumberFormatException, so the screen fails before the menu and grid are built. type must
        // be set here because initView reads it for every params map.
        type = Integer.parseInt(getQueryParameter("type"));

        // initView must run before queryData, because it creates tvGridAdapter, which the success
        // callback notifies.
        initView();

        // Same parameters as menu entry 1, built here so the grid loads without waiting for a
        // click.
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("sortby", "time");

        queryData(params);
        // Set after initView, because that is where typeName is changed for the category.
        tvType.setText(typeName);
    }

    /**
     * Fills leftList in a fixed order: the search entry, then three sort entries (sortby time,
     * review, score) shared by all types, then the type's own genre or area entries, each sorted
     * by review. Every entry gets a new HashMap of its own. Afterwards it wires the menu and grid
     * listeners and sizes the grid cells.
     */
    private void initView() {
        {
            // Index 0 has no params map; the click listener opens search for this position and
            // never passes it to queryData.
            JSONObject obj = new JSONObject();
            obj.put("name", "搜        索");
            leftList.add(obj);
        }

        {
            JSONObject obj = new JSONObject();
            obj.put("name", "最近更新");
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            params.put("sortby", "time");
            obj.put("params", params);
            leftList.add(obj);
        }

        {
            JSONObject obj = new JSONObject();
            obj.put("name", "最近热门");
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            params.put("sortby", "review");
            obj.put("params", params);
            leftList.add(obj);
        }

        {
            JSONObject obj = new JSONObject();
            obj.put("name", "评分最高");
            Map<String, String> params = new HashMap<>();
            params.put("type", String.valueOf(type));
            params.put("sortby", "score");
            obj.put("params", params);
            leftList.add(obj);
        }

        // Category entries add either a genre or an area key next to type and sortby=review. The
        // key's value is sent unchanged in the list request.
        if (type == 1) {//movie
            {
                JSONObject obj = new JSONObject();
                obj.put("name", "动        作");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "动作");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "美        国");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("area", "美国");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "喜        剧");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "喜剧");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "动        画");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "动画");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "剧        情");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "剧情");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "恐        怖");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "恐怖");
                obj.put("params", params);
                leftList.add(obj);
            }
        } else if (type == 2){
            {
                JSONObject obj = new JSONObject();
                obj.put("name", "大        陆");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("area", "大陆");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "美        剧");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("area", "美国");
                params.put("sortby", "review");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "古        装");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "古装");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "剧        情");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "剧情");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "家        庭");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "家庭");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "言        情");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "言情");
                obj.put("params", params);
                leftList.add(obj);
            }

            // Each category branch sets typeName at its end; type 1 relies on the field's default
            // instead.
            typeName = "电视剧";
        } else if (type == 3){

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "日        本");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("area", "日本");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "大        陆");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("area", "大陆");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "搞        笑");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "搞笑");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "科        幻");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "科幻");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "热        血");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "热血");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "冒        险");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "冒险");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "励        志");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "励志");
                obj.put("params", params);
                leftList.add(obj);
            }

            typeName = "动漫";
        } else if (type == 4){//zongyi

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "纪        实");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "纪实");
                obj.put("params", params);
                leftList.add(obj);
            }
            {
                JSONObject obj = new JSONObject();
                obj.put("name", "美        国");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("area", "美国");
                obj.put("params", params);
                leftList.add(obj);
            }
            {
                JSONObject obj = new JSONObject();
                obj.put("name", "情        感");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "情感");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "访        谈");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "访谈");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "音        乐");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "音乐");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "真    人    秀");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "真人秀");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "益        智");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "益智");
                obj.put("params", params);
                leftList.add(obj);
            }

            typeName = "综艺";
        } else if (type == 6){//shaoer

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "幼        儿");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "幼儿");
                obj.put("params", params);
                leftList.add(obj);
            }
            {
                JSONObject obj = new JSONObject();
                obj.put("name", "童        话");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "童话");
                obj.put("params", params);
                leftList.add(obj);
            }
            {
                JSONObject obj = new JSONObject();
                obj.put("name", "动        画");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "动画");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "儿        童");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "儿童");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "卡        通");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "卡通");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "益        智");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "益智");
                obj.put("params", params);
                leftList.add(obj);
            }

            {
                JSONObject obj = new JSONObject();
                obj.put("name", "亲        子");
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("sortby", "review");
                params.put("genre", "亲子");
                obj.put("params", params);
                leftList.add(obj);
            }

            typeName = "少儿";
        }


        // The adapter receives leftList itself, so moving the highlight only needs
        // notifyDataSetChanged, not a new adapter.
        final TvListMovieFilterLeftAdapter leftAdapter = new TvListMovieFilterLeftAdapter(this, leftList);
        tvListView.setAdapter(leftAdapter);
        tvListView.setOnItemClickListener(new TvListView.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                // Position 0 leaves currentFilterName and the grid as they are and only opens the
                // search screen.
                if (position == 0){
                    startActivity("dytttv://movie_search");
                } else {
                    JSONObject object = leftList.get(position);
                    currentFilterName = object.getString("name");
                    // Unchecked cast. It returns the HashMap stored under params earlier in
                    // initView, which exists for every position after 0.
                    Map<String, String> params = (Map<String, String>) object.get("params");
                    queryData(params);
                    // Re-runs getView for every row so the highlight moves to the entry just
                    // chosen. The grid only changes later, when the request returns.
                    leftAdapter.notifyDataSetChanged();
                }
            }
        });

        // Five columns. The height formula below fits two rows on the screen.
        tvGridView.setColumns(5);

        int margin = ViewUtil.dp2px(this, 10);
        // Width is the screen width minus a 200dp strip and five margins, split into five columns.
        // Height is the screen height minus 60dp and four margins, split into two rows. Example:
        // on a 1920x1080 screen where dp2px gives 15 for 10, 300 for 200 and 90 for 60, width is
        // (1920-300-75)/5 = 309 and height is (1080-90-60)/2 = 465. Integer division drops any
        // remainder.
        int itemWidth = (ViewUtil.getScreenWidthPixels(this) - ViewUtil.dp2px(this, 200) - margin * 5) / 5;
        int itemHeight = (ViewUtil.getScreenHeightPixels(this) - ViewUtil.dp2px(this, 60) - margin * 4) / 2;
        tvGridView.setItemWidth(itemWidth);
        tvGridView.setItemHeight(itemHeight);

        // The adapter is created here, so queryData's success callback depends on initView having
        // run first.
        tvGridAdapter = new TvGridAdapter(this, movieModelList, itemHeight);
        tvGridView.setAdapter(tvGridAdapter);
        tvGridView.setOnItemClickListener(new TvGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                // Position indexes movieModelList as last filled by queryData. The id is appended
                // to the detail address by plain string concatenation.
                startActivity("dytttv://movie_detail?mid=" + movieModelList.get(position).getMovieId());
            }
        });
    }

    /**
     * Builds a new request map each call: pageSize 100 first, then the filter's keys, so a filter
     * that carried pageSize would override it. Copying into a fresh map leaves the map stored in
     * leftList unchanged, so the same entry can be clicked again. A null filter sends only
     * pageSize.
     */
    private void queryData(Map<String, String> filterParams) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("pageSize", String.valueOf(100));

        if (filterParams != null){
            params.putAll(filterParams);
        }

        // Only the newest filter's result is shown: the earlier request is dropped.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Each response replaces the list as a whole. No paging state is kept, so the grid shows
        // only what one response returns.
        subscription = RetrofitUtil.getService()
                .getVideoLists(params)
                .compose(RetrofitUtil.<List<MovieModel>>applySchedulers())
                .subscribe(new Action1<List<MovieModel>>() {
                    @Override
                    public void call(List<MovieModel> movieModels) {
                        // clear then addAll keeps the same list object the click listener reads.
                        // An empty response leaves the grid empty.
                        movieModelList.clear();
                        movieModelList.addAll(movieModels);
                        tvGridAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure movieModelList is left as it was, so the grid keeps the
                        // earlier results while the menu already highlights the new entry.
                        Toast.makeText(MovieFilterActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Inner, not static, so getView can read the activity's currentFilterName. entries is the
     * activity's leftList instance.
     */
    public class TvListMovieFilterLeftAdapter extends TvBaseAdapter {
        private LayoutInflater inflater;
        private List<JSONObject> entries;

        public TvListMovieFilterLeftAdapter(Context context, List<JSONObject> entries){
            inflater = LayoutInflater.from(context);
            this.entries = entries;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they stay stable only while leftList is not reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row is inflated only when none is offered, and the holder
            // kept in the row's tag saves repeating findViewById.
            if(convertView == null){
                // With a null root, inflate does not build layout parameters from the item
                // layout's root attributes.
                convertView = inflater.inflate(R.layout.item_movie_filter_left, null);
                holder = new ViewHolder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_btn);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject entry = entries.get(position);
            holder.tv_title.setText(entry.getString("name"));

            // Selection is matched by name, not position. It therefore depends on names within one
            // menu being distinct, as they are in each branch of initView. Both branches set
            // background and text colour, so a recycled row never keeps another row's highlight.
            if (currentFilterName.equals(entry.getString("name"))){
                holder.tv_title.setBackgroundResource(R.color.main_color_tab_bg);
                holder.tv_title.setTextColor(Color.BLACK);
            } else {
                holder.tv_title.setBackgroundResource(R.color.main_color_btn_bg);
                holder.tv_title.setTextColor(Color.WHITE);
            }
            return convertView;
        }

        /**
         * Caches the one title view each row has.
         */
        class ViewHolder {
            TextView tv_title;
        }
    }

}
