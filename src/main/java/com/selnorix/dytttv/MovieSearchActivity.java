/*
 * Lets the user search the movie list with an on-screen keyboard and shows the results in a
 * four-column grid; clicking a result opens that movie's detail screen. Each key press, delete or
 * clear first edits the text in tvInput and then passes the new text to queryData. queryData drops
 * any pending request and replaces the grid's list when the reply arrives. The input view itself
 * holds the search state, and creation ends with an empty query, so the grid starts out filled.
 */
package com.selnorix.dytttv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvolor.utils.ViewUtil;
import com.selnorix.dytttv.adapter.KeyBoardTvGridAdapter;
import com.selnorix.dytttv.adapter.TvGridAdapter;
import com.selnorix.dytttv.model.MovieModel;
import com.selnorix.dytttv.retrofit.RetrofitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import reco.frame.tv.view.TvGridView;

import rx.Subscription;
import rx.functions.Action1;

public class MovieSearchActivity extends BaseActivity implements View.OnClickListener {

    private TvGridView tvGridViewKeyBoard;
    private TvGridView tvGridView;
    private TextView tvInput;
    private TextView tvCount;
    private TvGridAdapter tvGridAdapter;
    private List<MovieModel> movieModelList = new ArrayList<>();
    private Subscription subscription;
    /**
     * Placeholder shown in tvInput while nothing is typed; comparing against it is how the code
     * tells an empty search from typed text.
     */
    private static final String EMPTY_STR = "输入拼音首字母/全拼搜索";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_search);
        tvInput = (TextView) findViewById(R.id.act_movie_search_tv_input);
        tvCount = (TextView) findViewById(R.id.act_movie_search_tv_count);
        tvGridView = (TvGridView) findViewById(R.id.act_movie_search_grid_view);
        tvGridViewKeyBoard = (TvGridView) findViewById(R.id.act_movie_search_gridview_keyboard);
        findViewById(R.id.act_movie_search_btn_keyboard_clear).setOnClickListener(this);
        findViewById(R.id.act_movie_search_btn_keyboard_del).setOnClickListener(this);
        initView();
        queryData("");
    }

    private void initView() {

        // Keyboard keys: letters A-Z followed by digits 1-9 and 0
        final List<String> keyboardDatas = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            keyboardDatas.add((char) (i + 'A') + "");
        }

        for (int i = 0; i < 10; i++) {
            // (i + 1) % 10 gives 1 for i = 0 up to 9 for i = 8, and 0 for i = 9, so keyboard
            // positions 26 to 35 read 1 to 9 and then 0.
            keyboardDatas.add((i + 1) % 10 + "");
        }

        KeyBoardTvGridAdapter adapter = new KeyBoardTvGridAdapter(this, keyboardDatas);
        tvGridViewKeyBoard.setAdapter(adapter);
        tvGridViewKeyBoard.setOnItemClickListener(new TvGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                // While the placeholder shows, the pressed key replaces it: pressing "B" shows
                // "B", and pressing "C" next shows "BC".
                if (tvInput.getText().toString().equals(EMPTY_STR)) {
                    tvInput.setText(keyboardDatas.get(position));
                } else {
                    tvInput.append(keyboardDatas.get(position));
                }

                queryData(tvInput.getText().toString());
            }
        });


        tvGridView.setColumns(4);

        int pad = ViewUtil.dp2px(this, 10);

        // The width left after 350dp and four 10dp gaps is split four ways; at density 1 on a
        // 1920-pixel screen, (1920 - 350 - 40) / 4 = 382 pixels.
        int itemWidth = (ViewUtil.getScreenWidthPixels(this) - ViewUtil.dp2px(this, 350) - pad * 4) / 4;
        // Two rows share the height left after 80dp and four gaps; at density 1 on a 1080-pixel
        // screen, (1080 - 80 - 40) / 2 = 480 pixels, which also goes to the adapter.
        int itemHeight = (ViewUtil.getScreenHeightPixels(this) - ViewUtil.dp2px(this, 80) - pad * 4) / 2;

        tvGridView.setItemWidth(itemWidth);
        tvGridView.setItemHeight(itemHeight);

        tvGridAdapter = new TvGridAdapter(this, movieModelList, itemHeight);
        tvGridView.setAdapter(tvGridAdapter);
        tvGridView.setOnItemClickListener(new TvGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                startActivity("dytttv://movie_detail?mid=" + movieModelList.get(position).getMovieId());
            }
        });
    }


    /**
     * Always asks for page 1 with up to 100 results; an empty key leaves out the keywords entry,
     * so the request is unfiltered.
     */
    private void queryData(String key) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pageSize", String.valueOf(100));
        map.put("page", String.valueOf(1));
        if (!TextUtils.isEmpty(key)) {
            map.put("keywords", key);
        }

        // Only the newest query's result is shown: the earlier request is dropped.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = RetrofitUtil.getService()
                .getVideoLists(map).compose(RetrofitUtil.applySchedulers())
                .subscribe(new Action1<List<MovieModel>>() {
                    @Override
                    public void call(List<MovieModel> movieModels) {
                        // Clearing and refilling keeps the same list instance the adapter was
                        // built with, so notifyDataSetChanged picks up the new items.
                        movieModelList.clear();
                        movieModelList.addAll(movieModels);
                        tvGridAdapter.notifyDataSetChanged();

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure only shows a toast, and the grid keeps the previous results.
                        Toast.makeText(MovieSearchActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_movie_search_btn_keyboard_del: {

                String txt = tvInput.getText().toString();
                if (!txt.equals(EMPTY_STR)) {
                    // Drops the last character: "AB" becomes "A" and is searched, while "A"
                    // becomes empty, which brings back the placeholder and runs an unfiltered
                    // search.
                    txt = txt.substring(0, txt.length() - 1);
                    if (TextUtils.isEmpty(txt)) {
                        tvInput.setText(EMPTY_STR);
                    } else {
                        tvInput.setText(txt);
                    }
                    queryData(txt);
                }
                break;
            }
            case R.id.act_movie_search_btn_keyboard_clear:
                // Clearing while the placeholder already shows does nothing, so no extra request
                // is sent.
                if (!tvInput.getText().toString().equals(EMPTY_STR)) {
                    tvInput.setText(EMPTY_STR);
                    queryData("");
                }
                break;
        }
    }
}
