/*
 * Lists gifts that can be exchanged, each row showing a picture, a new or hot flag, a name, a
 * description and a point cost. getView reuses rows through a tagged ViewHolder, picks the flag
 * from the item's mark, and sets the text. asynLoadImage shows a cached picture or a placeholder.
 * It tags the ImageView with the row position instead of a URL, and its download callback looks
 * the view up again by that position inside the ListView.
 */
package com.zs.bbg.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.activitys.GiftExchangeActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.GiftVo;

import java.util.List;

public class GiftListAdapter extends BaseAdapter {
	private LayoutInflater layout_inflater;
	private List<GiftVo> data;
	private AsyncImageLoader imageLoader;
	private ListView listView;
	/**
	 * Holder of the row being bound, reassigned on each getView call.
	 */
	private ViewHolder viewHolder;
	
	public GiftListAdapter(final GiftExchangeActivity activity, List<GiftVo> data,ListView listView){
		this.data = data;
		this.listView   = listView;
		// The inflater comes from the activity's system service, so rows are inflated with the
		// activity's context.
		this.layout_inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new AsyncImageLoader(activity);
		
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			convertView = layout_inflater.inflate(R.layout.activity_gift_item, null);
			
			viewHolder.picture = (ImageView)convertView.findViewById(R.id.picture);
			viewHolder.title = (TextView)convertView.findViewById(R.id.item_title);
			viewHolder.content = (TextView)convertView.findViewById(R.id.item_content);
			viewHolder.score = (TextView)convertView.findViewById(R.id.item_score);
			viewHolder.pictureFlag = (ImageView)convertView.findViewById(R.id.picture_flag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only the exact mark "新品" gets the new icon. Any other value, including null, gets the
		// hot icon.
		if ("新品".equals(data.get(position).getMark())) {
			viewHolder.pictureFlag.setImageResource(R.drawable.gift_new_icon);
		} else {
			viewHolder.pictureFlag.setImageResource(R.drawable.gift_hot_icon);
		}
		
		// The row position is passed through so the picture can be tagged with it instead of its
		// URL.
		asynLoadImage(imageLoader,listView,viewHolder.picture, data.get(position).getPic(), R.drawable.default_picture, position);
		viewHolder.title.setText(data.get(position).getName());
		viewHolder.content.setText(data.get(position).getDescription());
		// The point value is concatenated with the unit text; a null point would show as the text
		// "null".
		viewHolder.score.setText(data.get(position).getPoint() + "积分");
		
		return convertView;
	}
	
	

	
	
	private class ViewHolder {
		private ImageView picture;
		private ImageView pictureFlag;
		private TextView title;
		private TextView content;
		private TextView score;
	}
	
	private void asynLoadImage(AsyncImageLoader imageLoader, final View parentView, ImageView imageView, String imageUrl,
			int drawId, final int position) {

		// The position is boxed to an Integer, and findViewWithTag compares with equals. A view
		// rebound to another position is therefore missed by a late callback for its old row.
		imageView.setTag(position);

		/**
		 * 异步加载图片，若没有缓存则用此方法
		 */
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) parentView.findViewWithTag(position);
				if (imageViewByTag != null && imageDrawable != null) {
					// The callback forces the view visible before showing the downloaded picture.
					imageViewByTag.setVisibility(View.VISIBLE);
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});

		// 从缓存里读
		if (cachedImage == null) {
			// A drawId of 0 or less sets no placeholder, so a recycled view keeps its previous
			// picture until the download lands.
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			imageView.setImageDrawable(cachedImage);
		}
	}
	
}
