/*
 * Fragment for the top of the brand home page: it shows one cover picture for an activity record
 * and opens its detail page when tapped. onCreateView inflates the layout, and initView loads the
 * cover through AsyncImageLoader. The cached copy is used at once when there is one; otherwise a
 * placeholder shows until the callback delivers the image. Either way the picture is sized to the
 * host activity's screen width.
 */
package com.zs.bbg.activitys.brand;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zs.bbg.R;
import com.zs.bbg.activitys.EBMainActivity;
import com.zs.bbg.activitys.subject.SubjectDetailActivity;
import com.zs.bbg.common.AsyncImageLoader;
import com.zs.bbg.vo.ActivityVo;

/**
 * 品牌首页顶部信息
 * 
 */
public class EBMainTopFragment extends Fragment implements View.OnClickListener {

	private EBMainActivity activity;// 品牌首页的Activity
	private View rootView; // 品牌首页顶部信息的布局
	private ImageView picView; // 顶部广告宣传图
	private ActivityVo activityVo; // 品牌首页顶部信息
	private AsyncImageLoader imageLoader;

	/**
	 * 要求一定要加入这个空的构造函数，不然会在手机上出现几次问题
	 */
	public EBMainTopFragment() {

	}

	/**
	 * activityVo is set only through this constructor.
	 */
	public EBMainTopFragment(EBMainActivity activity, ActivityVo activityVo) {
		this.activity = activity;
		this.activityVo = activityVo;
	}

	// 初始化界面所有控件和控件绑定事件
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_eb_main_top, container,
				false); // 绑定布局文件

		initView();
		initData();

		return rootView;
	}

	private void initView() {
		// After the no-argument constructor, activity is null, so the host is taken from
		// getActivity. Without activityVo the picture gets neither an image nor a click handler.
		if (activity == null) {
			activity = (EBMainActivity) getActivity();
		}
		imageLoader = new AsyncImageLoader(activity); // 定义异步处理图片的对象
		picView = (ImageView) rootView.findViewById(R.id.pic); // 广告图片
		if (activityVo != null) {
			asynLoadImage(imageLoader, picView, picView, activityVo.getCoverUrl(),
					R.drawable.default_picture);
			picView.setOnClickListener(this);
		}
	}

	private void asynLoadImage(AsyncImageLoader imageLoader,
			final View parentView, ImageView imageView, String imageUrl,
			int drawId) {
		// The URL tag lets the callback find the view by tag under parentView. If the view's tag
		// has changed by then, the lookup returns null and the late image is not applied.
		imageView.setTag(imageUrl);
		Drawable cacheImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parentView
								.findViewWithTag(imageUrl);

						if (imageViewByTag != null && imageDrawable != null) {
							// 实现图片自适应屏幕宽度
							Bitmap bitmap = ((BitmapDrawable) imageDrawable)
									.getBitmap();
							int picWidth = bitmap.getWidth(); // 图片宿宽度
							int picHeight = bitmap.getHeight(); // 图片的高度
							// 避免图片宽度为0，导致后面的分母为0的情况
							if (picWidth == 0) {
								return;
							}

							// The height keeps the picture's aspect ratio at full screen width, in
							// integer math. Example: screenWidth 1080 and a 640x320 bitmap give
							// 1080*320/640 = 540.
							int picShowHeight = activity.screenWidth
									* picHeight / picWidth; // 实际控件的显示高度
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									activity.screenWidth,
									picShowHeight);
							imageViewByTag.setLayoutParams(layoutParams);

							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A cache hit is applied at once with the same sizing. A miss shows the placeholder
		// resource while the loader works, provided drawId is positive.
		if (cacheImage == null) {
			if (drawId > 0) {
				imageView.setImageResource(drawId);
			}
		} else {
			Bitmap bitmap = ((BitmapDrawable) cacheImage).getBitmap();
			int picWidth = bitmap.getWidth(); // 图片宿宽度
			int picHeight = bitmap.getHeight(); // 图片的高度
			// 避免图片宽度为0，导致后面的分母为0的情况
			if (picWidth == 0) {
				return;
			}

			int picShowHeight = activity.screenWidth
					* picHeight / picWidth; // 实际控件的显示高度
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					activity.screenWidth, picShowHeight);
			imageView.setLayoutParams(layoutParams);

			imageView.setImageDrawable(cacheImage);
		}
	}

	private void initData() {

	}

	/*
	 * 页面中所有控件的单击事件
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic:
			String url = activityVo.getDetailUrl(); // 顶部预热的url
			// A blank or missing detail url falls through to default, so the tap does nothing.
			if (url != null && url.trim().length() > 0) { // 如果有详细地址的话，就跳转到详细页面
				// SubjectDetailActivity receives the url, plus the record's id and its title as
				// name.
				Intent intent = new Intent(activity, SubjectDetailActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("id", activityVo.getId());
				intent.putExtra("name", activityVo.getTitle());
				startActivity(intent);
				break;
			}
		default:
			break;
		}
	}
}
