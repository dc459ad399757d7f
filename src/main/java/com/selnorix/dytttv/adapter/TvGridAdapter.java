/*
 * Binds a list of MovieModel to grid cells, each with a poster, title, status tip and score. Views
 * are recycled, and a ViewHolder stored as the view's tag saves the lookups. The poster is sized
 * only once, when a cell is inflated. The adapter works on the caller's list itself. addItem and
 * clear change that list, and flush swaps in a different one, but none of them notifies the grid,
 * so the caller must refresh it.
 */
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
	/**
	 * This is the caller's list, assigned rather than copied, so any change the caller makes shows
	 * up in the grid.
	 */
	private List<MovieModel> movieList;
	/**
	 * The cell height is in pixels, since a dp2px value is subtracted from it.
	 */
	private int itemHeight ;


	public TvGridAdapter(Context context, List<MovieModel> movieList,int itemHeight) {
		inflater = LayoutInflater.from(context);
		this.movieList = movieList;
		this.context = context;
		this.itemHeight = itemHeight;
	}

	@Override
	public int getCount() {
		return movieList.size();
	}

	@Override
	public Object getItem(int position) {
		return movieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Sizing runs only on inflation. Recycled views keep their size, and itemHeight never
		// changes after construction.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_movie_grid, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.item_tv_list_text);
			holder.tiv_icon = (TvImageView) convertView
					.findViewById(R.id.item_video_list_image);
			holder.tv_tip = (TextView) convertView
					.findViewById(R.id.item_video_list_tip);
			holder.tv_rating = (TextView) convertView
					.findViewById(R.id.item_video_list_rating);
			// The poster is sized from the item height: its height is 40dp less, and its width is
			// height / 1.3. With itemHeight 300px at density 2, height is 300 − 80 = 220 and width
			// is (int)(220 / 1.3) = 169.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.tiv_icon.getLayoutParams();
			// The cast above only works if the poster's parent in item_movie_grid is a
			// RelativeLayout.
			params.height = itemHeight - ViewUtil.dp2px(context,40);
			params.width = (int)(params.height/1.3);
			holder.tiv_icon.setLayoutParams(params);
			convertView.setTag(holder);
		}

		// The tag is always a ViewHolder, because it is set whenever a view is inflated.
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final MovieModel movie = movieList.get(position);
		holder.tv_title.setText(movie.getName());
		holder.tiv_icon.configImageUrl(movie.getImg());
		// A score of exactly 0 counts as unrated. INVISIBLE keeps the space, so the cell layout
		// does not shift. The else branch turns the view back to VISIBLE, because a recycled view
		// may have been hidden for an earlier item.
		if (movie.getScore() == 0d){
			holder.tv_rating.setVisibility(View.INVISIBLE);
		}else {
			holder.tv_rating.setVisibility(View.VISIBLE);
			holder.tv_rating.setText(String.valueOf(movie.getScore()));
		}
		holder.tv_tip.setText(movie.getStatus());
		return convertView;
	}

	class ViewHolder {
		TvImageView tiv_icon;
		TextView tv_title, tv_tip,tv_rating;
	}

	public void addItem(MovieModel item) {
		movieList.add(item);
	}

	public void clear() {
		movieList.clear();
	}

	/**
	 * Only the reference changes here. The old list is left as it was.
	 */
	public void flush(List<MovieModel> movieListNew) {
		this.movieList = movieListNew;
	}
}
