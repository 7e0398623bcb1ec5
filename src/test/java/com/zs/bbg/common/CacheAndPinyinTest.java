/*
 * Checks the expiry of CacheMgr.GetResource. A GET is answered from its cache file while the file
 * is younger than expireSeconds, otherwise the server is asked again, and 0 always asks the
 * server. The test changes the user's nickname on the server between calls, so each reply shows
 * whether it came from the cache or the server.
 */
package com.zs.bbg.common;

import static org.junit.Assert.assertTrue;

import com.zs.bbg.StandIn;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

/** A core rule the jobs rest on: the file cache's expiry. */
@RunWith(RobolectricTestRunner.class)
public class CacheAndPinyinTest {

	/** Within expireSeconds a GET is read from the file cache; after it, or with 0, the server answers again. */
	@Test
	public void cacheServesUntilExpiry() throws IOException {
		State st = StandIn.server().state;
		String me = StandIn.shopper();
		String url = st.base + "/rest?appkey=bbgapp&format=xml&method=User.info.get&UserName=" + me;
		// The first call fills the cache file for this URL.
		assertTrue(get(url, 60).contains("<nickname>" + me + "</nickname>"));
		synchronized (st) {
			st.user(me).s("NickName", "changed");
		}
		// The server's nickname has changed, yet the old text comes back from the cache.
		assertTrue(get(url, 60).contains("<nickname>" + me + "</nickname>"));
		File body = CacheMgr.getFileFromCache(RuntimeEnvironment.getApplication(), url);
		// Backdating the cache file by 61 seconds makes it older than the 60-second limit, so the
		// next call refetches.
		body.setLastModified(System.currentTimeMillis() - 61000);
		assertTrue(get(url, 60).contains("<nickname>changed</nickname>"));
		synchronized (st) {
			st.user(me).s("NickName", "again");
		}
		// With expireSeconds 0, the fresh value comes back even though the cache was just filled.
		assertTrue(get(url, 0).contains("<nickname>again</nickname>"));
	}

	private static String get(String url, long expireSeconds) throws IOException {
		try (InputStream in = CacheMgr.GetResource(url, expireSeconds, RuntimeEnvironment.getApplication())) {
			return new String(CacheMgr.InputStream2Byte(in), StandardCharsets.UTF_8);
		}
	}
}
