package com.zs.bbg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.bbg.R;
import com.zs.bbg.StandIn;
import com.zs.bbg.activitys.chat.MyFriendsActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

/** Core rules the jobs rest on: the file cache's expiry, and the pinyin order of the friend list. */
@RunWith(RobolectricTestRunner.class)
public class CacheAndPinyinTest {

	/** Within expireSeconds a GET is read from the file cache; after it, or with 0, the server answers again. */
	@Test
	public void cacheServesUntilExpiry() throws IOException {
		State st = StandIn.server().state;
		String me = StandIn.shopper();
		String url = st.base + "/rest?appkey=bbgapp&format=xml&method=User.info.get&UserName=" + me;
		assertTrue(get(url, 60).contains("<nickname>" + me + "</nickname>"));
		synchronized (st) {
			st.user(me).s("NickName", "changed");
		}
		assertTrue(get(url, 60).contains("<nickname>" + me + "</nickname>"));
		File body = CacheMgr.getFileFromCache(RuntimeEnvironment.getApplication(), url);
		body.setLastModified(System.currentTimeMillis() - 61000);
		assertTrue(get(url, 60).contains("<nickname>changed</nickname>"));
		synchronized (st) {
			st.user(me).s("NickName", "again");
		}
		assertTrue(get(url, 0).contains("<nickname>again</nickname>"));
	}

	/** Friends are listed by the pinyin of their nicknames, under their initial; names not starting with a letter under "#". */
	@Test
	public void friendsAreSortedByPinyinInitial() {
		State st = StandIn.server().state;
		String[] nicks = { "张三", "~阿", "李四", "bob", "8哥", "Amy", "李明" };
		List<String> names = new ArrayList<String>();
		for (String n : nicks)
			names.add(StandIn.shopper());
		String me = StandIn.shopper();
		synchronized (st) {
			for (int i = 0; i < nicks.length; i++) {
				st.user(names.get(i)).s("NickName", nicks[i]);
				st.friendsOf(me).add(names.get(i));
			}
		}
		MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.listview_myfriends);
		StandIn.idleUntil(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == nicks.length);
		ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			TextView catalog = (TextView) row.findViewById(R.id.contactitem_catalog);
			shown.add((catalog.getVisibility() == View.VISIBLE ? catalog.getText() + ":" : "") + ((TextView) row.findViewById(R.id.tv_myfriends_name)).getText());
		}
		assertEquals("[#:8哥, ~阿, A:Amy, B:bob, L:李明, 李四, Z:张三]", shown.toString());
	}

	private static String get(String url, long expireSeconds) throws IOException {
		try (InputStream in = CacheMgr.GetResource(url, expireSeconds, RuntimeEnvironment.getApplication())) {
			return new String(CacheMgr.InputStream2Byte(in), StandardCharsets.UTF_8);
		}
	}
}
