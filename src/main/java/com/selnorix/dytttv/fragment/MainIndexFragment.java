/*
 * Shows one page of movies in a six-column, two-row TV grid and opens a movie's detail screen on
 * click. createInstance packs the display width, height and type into the arguments, and onCreate
 * unpacks them. onCreateView sizes the cells, wires the adapter to the shared movieModels list and
 * starts the request in initData. The request's callback refills that list, and onDestroyView
 * unsubscribes the subscription that initData stored.
 */
package com.selnorix.dytttv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalvolor.utils.ViewUtil;
import com.selnorix.dytttv.BaseActivity;
import com.selnorix.dytttv.R;
import com.selnorix.dytttv.adapter.TvGridAdapter;
import com.selnorix.dytttv.model.MovieModel;
import com.selnorix.dytttv.retrofit.RetrofitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import reco.frame.tv.view.TvGridView;

import rx.Subscription;
import rx.functions.Action1;

public class MainIndexFragment extends Fragment {
    private TvGridView tvGridView;
    private TvGridAdapter tvGridAdapter;
    private List<MovieModel> movieModels = new ArrayList<>();

    /**
     * Cell size in pixels, derived in onCreateView from width and height.
     */
    private int itemWidth;
    private int itemHeight;
    private int width;
    private int height;

    /**
     * Category sent with the request; it also decides in initData whether the year filter is
     * added.
     */
    private int type;
    private Subscription subscription;

    /**
     * The values go into the arguments rather than a constructor, so the framework keeps them when
     * it re-creates the fragment and onCreate can read them back.
     */
    public static MainIndexFragment createInstance(int width, int height, int type) {
        MainIndexFragment mainIndexFragment = new MainIndexFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("type", type);
        mainIndexFragment.setArguments(bundle);

        return mainIndexFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        width = bundle.getInt("width");
        height = bundle.getInt("height");

        type = bundle.getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_index, container, false);

        int dp10 = ViewUtil.dp2px(getActivity(), 10);
        // Six 10dp gaps come off the width and the rest is split across six columns, while two
        // rows share the height after four gaps. For example, at 20 px per 10dp, a width of 1920
        // gives (1920 - 120) / 6 = 300 and a height of 1000 gives (1000 - 80) / 2 = 460.
        itemWidth = (width - dp10 * 6) / 6;
        itemHeight = (height - dp10 * 4) / 2;

        tvGridView = (TvGridView) view.findViewById(R.id.tgv_imagelist);
        tvGridView.setColumns(6);
        tvGridView.setItemWidth(itemWidth);
        tvGridView.setItemHeight(itemHeight);
        // The adapter shares movieModels, so refilling that list and notifying refreshes the
        // grid.
        tvGridAdapter = new TvGridAdapter(getActivity(), movieModels, itemHeight);
        tvGridView.setAdapter(tvGridAdapter);

        // Builds a dytttv deep-link with the clicked movie's id and hands it to the host, which
        // must be a BaseActivity for the cast to succeed.
        tvGridView.setOnItemClickListener(new TvGridView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                ((BaseActivity) getActivity()).startActivity(
                        "dytttv://movie_detail?mid=" + movieModels.get(position).getMovieId());
            }
        });

        initData();

        return view;
    }

    private void initData() {
        HashMap<String, String> params = new HashMap<>();

        // Twelve items exactly fill the six-by-two grid.
        params.put("pageSize", String.valueOf(12));
        params.put("type", String.valueOf(type));
        // Type 6 is requested with no year, and every other type is limited to one fixed year.
        if (type != 6) params.put("year", "2018");
        params.put("sortby", "review");

        subscription = RetrofitUtil.getService().getVideoLists(params)
                .compose(RetrofitUtil.applySchedulers())
                .subscribe(new Action1<List<MovieModel>>() {
                    @Override
                    public void call(List<MovieModel> result) {
                        // Results replace what is shown, as initData runs again for each new view.
                        movieModels.clear();
                        movieModels.addAll(result);
                        tvGridAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure a short toast is shown and the grid keeps whatever it already
                        // held.
                        Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on initData having run in onCreateView, which sets subscription. Unsubscribing
        // stops results from reaching the adapter of a destroyed view.
        subscription.unsubscribe();
    }
}
