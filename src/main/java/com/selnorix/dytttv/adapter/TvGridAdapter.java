package com.selnorix.dytttv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvolor.utils.ViewUtil;
import com.selnorix.dytttv.R;
import com.selnorix.dytttv.model.MovieModel;

import java.util.List;

import reco.frame.tv.view.TvImageView;
import reco.frame.tv.view.component.TvBaseAdapter;

/**
 * 影片网格列表的适配器
 */
public class TvGridAdapter extends TvBaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MovieModel> appList;
	private int itemHeigth ;


	public TvGridAdapter(Context context, List<MovieModel> appList,int itemHeigth) {
		inflater = LayoutInflater.from(context);
		this.appList = appList;
		this.context = context;
		this.itemHeigth = itemHeigth;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Sizing runs only on inflation. Recycled views keep their size, and itemHeigth never
		// changes after construction.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.item_movie_grid, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_title = (TextView) contentView
					.findViewById(R.id.item_tv_list_text);
			holder.tiv_icon = (TvImageView) contentView
					.findViewById(R.id.item_video_list_image);
			holder.tv_tip = (TextView) contentView
					.findViewById(R.id.item_video_list_tip);
			holder.tv_rating = (TextView) contentView
					.findViewById(R.id.item_video_list_rating);
			// The poster is sized from the item height: its height is 40dp less, and its width is
			// height / 1.3. With itemHeigth 300px at density 2, height is 300 − 80 = 220 and width
			// is (int)(220 / 1.3) = 169.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tiv_icon.getLayoutParams();
			params.height = itemHeigth - ViewUtil.dp2px(context,40);
			params.width = (int)(params.height/1.3);
			holder.tiv_icon.setLayoutParams(params);
			contentView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) contentView.getTag();
		final MovieModel app = appList.get(position);
		holder.tv_title.setText(app.getName());
		holder.tiv_icon.configImageUrl(app.getImg());
		// Only a score of exactly 0 hides the rating. INVISIBLE keeps its space, so the layout
		// does not shift.
		if (app.getScore() == 0d){
			holder.tv_rating.setVisibility(View.INVISIBLE);
		}else {
			holder.tv_rating.setVisibility(View.VISIBLE);
			holder.tv_rating.setText(String.valueOf(app.getScore()));
		}
		holder.tv_tip.setText(app.getStatus());
		return contentView;
	}

	class ViewHolder {
		TvImageView tiv_icon;
		TextView tv_title, tv_tip,tv_rating;
	}

	/**
	 * addItem and clear change the list given to the constructor, and the caller holds that same
	 * list.
	 */
	public void addItem(MovieModel item) {
		appList.add(item);
	}

	public void clear() {
		appList.clear();
	}

	/**
	 * The new list replaces the old one by reference and is not copied.
	 */
	public void flush(List<MovieModel> appListNew) {
		this.appList = appListNew;
	}
}
