/*
 * Checks how HWDSAXParser.getErrorObject tells a normal response (result code "0") from an
 * error_response (result code "1", with code and msg), and which text and code NetTools passes to
 * onError for several error bodies. The bodies are served as files from the local server's State.
 * Each one is fetched with its index as the request code, so the answers map links each reply back
 * to its body.
 */
package com.zs.bbg.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zs.bbg.StandIn;
import com.zs.bbg.vo.ErrorMsgClass;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

/** How a response is told from an error_response, and the error text NetTools shows. */
@RunWith(RobolectricTestRunner.class)
public class HWDSAXParserTest {

	@Test
	public void successAndErrorTexts() {
		HWDSAXParser parser = new HWDSAXParser();
		// NetTools takes a response as a success only when the result code is the very "0" (==).
		assertSame("0", parser.getErrorObject("<User_auth_get_Response><UserName>a</UserName></User_auth_get_Response>")
				.getResultCode());
		ErrorMsgClass err = parser.getErrorObject("<error_response><code>2101</code><msg>用户名或密码错误</msg></error_response>");
		assertEquals("1", err.getResultCode());
		assertEquals("2101", err.getCode());
		assertEquals("用户名或密码错误", err.getMsg());

		// The files are written under the State lock because the server reads them on its own
		// threads.
		State state = StandIn.server().state;
		String[] bodies = { "<error_response><code>2101</code><msg>用户名或密码错误</msg></error_response>",
				"<error_response><code>3105</code><msg>库存不足</msg></error_response>",
				"<error_response><code>103</code><msg>系统错误</msg><sub_code>isv.x</sub_code><sub_msg>参数错误</sub_msg></error_response>",
				"<error_response><code>3210</code><msg>请先添加收货地址</msg></error_response>", "not xml",
				"<error_response><code>2102</code><msg>登录已失效,请重新登录</msg></error_response>" };
		synchronized (state) {
			for (int i = 0; i < bodies.length; i++)
				state.files.put("/ta/parse" + i, bodies[i].getBytes(StandardCharsets.UTF_8));
		}
		Map<Integer, String> answers = new HashMap<Integer, String>();
		NetTools net = new NetTools();
		net.setOnRequestResult(new NetTools.OnRequestResult() {
			public void onSuccess(int requestCode, String result) {
				answers.put(requestCode, result);
			}

			public void onError(int requestCode, int errcode, String result) {
				answers.put(requestCode, errcode + " " + result);
			}

			public void onTimeOut(int requestCode) {
				answers.put(requestCode, "timeout");
			}
		});
		// Requests run concurrently, so answers are matched by request code rather than by order
		// of arrival.
		for (int i = 0; i < bodies.length; i++)
			net.getFromUrl(i, state.base + "/ta/parse" + i, 0, RuntimeEnvironment.getApplication());
		StandIn.idleUntil(() -> answers.size() == bodies.length);
		assertEquals("1 错误码:2101 错误信息:用户名或密码错误", answers.get(0));
		// For 3105 only the msg text is passed, without the code prefix seen for 2101.
		assertEquals("1 库存不足", answers.get(1));
		// When sub_msg is present, as for 103, its text is passed instead of msg.
		assertEquals("1 参数错误", answers.get(2));
		// For 3210 the server code itself is passed as errcode, not 1.
		assertEquals("3210 请先添加收货地址", answers.get(3));
		// A body that is not XML becomes parse error 10001.
		assertEquals("1 错误码:10001 错误信息:数据解析错误", answers.get(4));
		// with no screen to show the login dialog on, 2102 is an error like the others
		assertEquals("1 错误码:2102 错误信息:登录已失效,请重新登录", answers.get(5));
	}
}
