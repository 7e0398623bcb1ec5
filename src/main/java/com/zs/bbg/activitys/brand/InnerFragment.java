/*
 * Shows a list of product pictures through ProductListAdapter and reports the direction of the
 * user's vertical gestures to an OnScrollUpListener. The caption and list are put into the
 * fragment arguments, and onCreateView reads them back before building the list. The touch
 * listener records where each gesture starts and ends. The scroll-state listener reuses those
 * positions, so both listeners report through the same flag: 0 when the finger ended lower than it
 * started, otherwise 1. onDestroy drops every held reference.
 */
package com.zs.bbg.activitys.brand;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zs.bbg.R;
import com.zs.bbg.adapters.ProductListAdapter;
import com.zs.bbg.vo.ECProductPicVo;

import java.util.ArrayList;
import java.util.List;

public class InnerFragment extends Fragment {
	private View rootView;
	private OnScrollUpListener onScrollUpListener;
	private ListView lv;
	private String content;
	private float downY;
	private float upY;
	private List<ECProductPicVo> ecProductPicVos;

	private ProductListAdapter adapter;
	public InnerFragment() {
		super();
	}
	/**
	 * Callback receiving 0 or 1 from the touch and scroll handlers below.
	 */
	public interface OnScrollUpListener{
		public void onScrollUp(int flag);
	}
	
	public InnerFragment(String content,List<ECProductPicVo> ecProductPicVos) {
		super();
		this.content = content;
		this.ecProductPicVos = ecProductPicVos;
		// kept as arguments too, which a fragment re-created through the no-argument constructor gets back
		Bundle args = new Bundle();
		args.putString("content", content);
		// Bundle.putSerializable needs a Serializable value, so the list is copied into an
		// ArrayList; a null list stays null.
		args.putSerializable("ecProductPicVos", ecProductPicVos == null ? null : new ArrayList<ECProductPicVo>(ecProductPicVos));
		setArguments(args);
	}

	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments take precedence, so after re-creation the fields hold the bundle copies rather
		// than the constructor's objects.
		if (getArguments() != null) {
			content = getArguments().getString("content");
			ecProductPicVos = (List<ECProductPicVo>) getArguments().getSerializable("ecProductPicVos");
		}
		// Falls back to the hosting activity only when setOnScrollUpListener was not called first
		// and the activity implements the interface.
		if (onScrollUpListener == null && getActivity() instanceof OnScrollUpListener) {
			onScrollUpListener = (OnScrollUpListener) getActivity();
		}
		rootView = inflater.inflate(R.layout.fragment_inner, container, false);
		initView(inflater);
		return rootView;
	}

	private void initView(LayoutInflater inflater) {
		// An absent list becomes an empty one, so the adapter always receives a non-null list.
		if(ecProductPicVos == null){
			ecProductPicVos = new ArrayList<ECProductPicVo>();
		}
		adapter = new ProductListAdapter(getActivity(), inflater, content, ecProductPicVos);
		lv = (ListView) rootView.findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
		          // Example: down at y=300 and up at y=500 gives upY > downY, so flag 0 is sent;
		          // up at y=100 sends 1.
		          case MotionEvent.ACTION_DOWN:
		            downY = event.getY();
		            break;
		          case MotionEvent.ACTION_UP:
		            upY = event.getY();
		            if(upY > downY)
		            {
		              onScrollUpListener.onScrollUp(0);
		            
		            }else
		            {
		            	onScrollUpListener.onScrollUp(1);
		            }
		            break;
		        }
				// Returning false leaves the event unconsumed, so the ListView still scrolls and
				// handles item touches.
				return false;
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only at the top of the list does the last gesture's direction decide the flag;
				// anywhere lower it is always 1.
				if(lv.getFirstVisiblePosition() == 0)
			    {
				    if(upY > downY)
				    {
				      onScrollUpListener.onScrollUp(0);
				    }else
				    {
				      onScrollUpListener.onScrollUp(1);
				    }
			    }else
			    {
			      onScrollUpListener.onScrollUp(1);
			    }
			}
		});
	}

	/**
	 * 设置监听
	 */
	public void setOnScrollUpListener(OnScrollUpListener onScrollUpListener){
		this.onScrollUpListener = onScrollUpListener;
	}
	@Override
	public void onDestroy() {
		rootView = null;
		lv = null;
		onScrollUpListener = null;
		content = null;
		adapter = null;
		ecProductPicVos = null;
		super.onDestroy();
	}

}
