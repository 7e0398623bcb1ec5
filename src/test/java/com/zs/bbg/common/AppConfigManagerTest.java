package com.zs.bbg.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.zs.bbg.vo.AppConfigInfo;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {
	@Test
	public void readsTheProdEnvironmentFromAppconfigXml() {
		AppConfigInfo config = AppConfigManager.getAppConfigByEnviorment(
				RuntimeEnvironment.getApplication(), "PROD");
		assertEquals("http://127.0.0.1/rest?appkey=", config.getRestfulServer());
		assertEquals("bbgapp", config.getRestfuAppKey());
		assertEquals("127.0.0.1", config.getChatServer());
		assertEquals("5222", config.getChatPort());
		assertEquals("V1.0 Build 20141201", config.getAppVersionDescribe());
		assertEquals("", AppConfigManager.getAppConfigByEnviorment(
				RuntimeEnvironment.getApplication(), "DEV").getRestfulServer());
	}
}
