/*
 * Checks the static helpers the screens use: code types read from scanned URLs, the key-value
 * settings reader and how it fails, text formatting of product info, and the intents the phone
 * actions start. Beans are built from JSON written with single quotes, which are swapped for
 * double quotes before ResolveUtil parses them. Each test runs on the fresh device AppCase
 * prepares, with the local server up.
 */
package com.branozo.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Contacts;

import com.branozo.safety.bean.JsonBean;
import com.branozo.safety.module.VideoActivity;
import com.branozo.safety.module.home.InputCodeActivity;
import com.branozo.safety.utils.ConnectUtil;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.FormatUtil;
import com.branozo.safety.utils.PhoneModel;
import com.branozo.safety.utils.ResolveUtil;

import org.junit.Test;

import java.io.IOException;
import java.util.Map;

public class HelpersTest extends AppCase {

	/**
	 * A key-value page under the configured server base, which the settings test reads.
	 */
	private static final String SETTINGS = FileUtil.getString("URL_request") + "config/uploadUrl.txt";

	private static JsonBean bean(String json) {
		// Every single quote becomes a double quote, so a value containing an apostrophe cannot be
		// written this way.
		return (JsonBean) ResolveUtil.resolve(json.replace('\'', '"'), JsonBean.class);
	}

	@Test
	public void codeTypeFollowsTheAppCodeAfterTheQuestionMark() {
		String site = "http://localhost:18080/c?";
		// Each pair is the text after the question mark and the type the test expects. Suffixes 90
		// to 97 give 2 and then 4 to 10, 88 gives 1 and 89 gives 3, and any other or non-integer
		// suffix gives -1. Without an underscore, seven digits give 1, and six digits or letters
		// give 0.
		String[][] cases = { { "10086_90", "2" }, { "10086_91", "4" }, { "10086_92", "5" }, { "10086_93", "6" },
				{ "10086_94", "7" }, { "10086_95", "8" }, { "10086_96", "9" }, { "10086_97", "10" },
				{ "10086_88", "1" }, { "10086_89", "3" }, { "10086_99", "-1" }, { "10086_1.5", "-1" }, { "1234567", "1" },
				{ "abcdefg", "0" }, { "123456", "0" } };
		for (String[] c : cases) {
			assertEquals(c[0], Integer.parseInt(c[1]), ConnectUtil.getCodeType(site + c[0], "0"));
		}
		// For text without an http prefix, or for null, the result follows the second argument: 0
		// here and 1 in the last case.
		assertEquals(0, ConnectUtil.getCodeType("6901234567892", "0"));
		assertEquals(0, ConnectUtil.getCodeType("ftp://localhost:18080/c?10086_90", "0"));
		assertEquals(0, ConnectUtil.getCodeType(null, "0"));
		assertEquals(1, ConnectUtil.getCodeType("6901234567892", "1"));
	}

	@Test
	public void keyValuePagesAreReadAndFailuresTold() throws Exception {
		Map<String, String> settings = new ConnectUtil().ReadUrl(SETTINGS);
		assertEquals("2121", settings.get("uploadPort"));
		assertEquals("/upload", settings.get("uploadPath"));
		assertEquals("localhost", new ConnectUtil().getInfo(SETTINGS).get("uploadHostName"));
		set(ConnectUtil.class, "map", null);
		set(ConnectUtil.class, "infoMap", null);
		server.down = true;
		try {
			new ConnectUtil().ReadUrl(SETTINGS);
			fail();
		} catch (IOException expected) {
			// ReadUrl passes the IOException on, while getInfo turns the same failure into null.
			assertNull(new ConnectUtil().getInfo(SETTINGS));
		}
	}

	@Test
	public void textHelpersFormatServerInfo() {
		// ToDBC maps full-width letters and the ideographic space to ASCII and starts every line
		// with two ideographic spaces; null gives the empty string.
		assertEquals("　　ABC 1\n　　二", PhoneModel.ToDBC("ＡＢＣ\u30001\n二"));
		assertEquals("", PhoneModel.ToDBC(null));
		// Markup characters are escaped, a space becomes &nbsp;, a newline becomes <br> and a tab
		// becomes four &nbsp;.
		assertEquals("&lt;b&gt;&nbsp;a<br>&nbsp;&nbsp;&nbsp;&nbsp;", FormatUtil.toHtml("<b> a\n\t"));
		// The extra key has no field and is ignored instead of failing the parse.
		JsonBean full = bean("{'productInfor':'产地：杭州','name':'绿茶','tel':'0571-1','phoneNo':'138','email':'a@b.cn',"
				+ "'website':'http://b.cn','productName':'绿茶礼盒','code':'690','entName':'山泉茶业','extra':1}");
		// Each present field gets its own label, and the full-width colon inside productInfor
		// becomes an ASCII colon.
		assertEquals("　　名称：绿茶\n　　产地:杭州\n公司总机：0571-1\n商务手机：138\n邮箱地址：a@b.cn\n网　　址：http://b.cn",
				PhoneModel.showInfo(full));
		assertEquals("　　名称:绿茶礼盒\n　　产地:杭州网址：http://b.cn", PhoneModel.showInfo2(full));
		assertEquals("　　名称:绿茶礼盒\n　　", PhoneModel.showInfo2(bean("{'productName':'绿茶礼盒'}")));
		// With only productInfor set, showInfo returns just that line, so absent fields add no
		// empty labels.
		assertEquals("　　产地:杭州\n", PhoneModel.showInfo(bean("{'productInfor':'产地：杭州'}")));
		assertTrue(PhoneModel.showBarcodeInfo(full, "T").contains("690") && PhoneModel.showBarcodeInfo(full, "T").endsWith("山泉茶业"));
		assertTrue(PhoneModel.showBarcode(full, "T").startsWith("T\n　产品条形码：690\n"));
		assertEquals("T\n　企业名称：山泉茶业\n　企业地址：产地：杭州\n　产品名称：绿茶礼盒", PhoneModel.showBarcodeInfo2(full, "T"));
		assertTrue(PhoneModel.showBarcodeInfo3(full, "T").startsWith("T\n"));
		// Of these three, only the address with an http scheme and a dotted host is accepted.
		assertTrue(PhoneModel.isWebsite("http://b.cn/x") && !PhoneModel.isWebsite("http://bcn/xy") && !PhoneModel.isWebsite("www.b.cn/x"));
		assertTrue(PhoneModel.moreTel(full) && PhoneModel.isphone(full) && PhoneModel.istel(full));
		JsonBean phoneOnly = bean("{'phoneNo':'138','tel':''}");
		// With tel empty and only phoneNo set, both moreTel and istel are false.
		assertFalse(PhoneModel.moreTel(phoneOnly) || PhoneModel.istel(phoneOnly));
	}

	@Test
	public void phoneHelpersStartTheirIntents() throws Exception {
		Activity screen = open(InputCodeActivity.class);
		// playVideo starts VideoActivity with the bean's video as the path extra; a bean without
		// video starts nothing.
		PhoneModel.playVideo(bean("{'video':'http://localhost:18080/v.mp4'}"), screen);
		Intent video = nextStarted();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://localhost:18080/v.mp4", video.getStringExtra("path"));
		PhoneModel.playVideo(bean("{}"), screen);
		assertNull(shadowOf(app).getNextStartedActivity());
		PhoneModel.sendMMS("138", screen);
		assertEquals("smsto:138", nextStarted().getDataString());
		PhoneModel.call("0571-1", screen);
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
		PhoneModel.addCall("张经理", "138", screen);
		assertEquals("添加成功！", toast());
		// The number is read from the second insert statement the content resolver recorded.
		assertEquals("138", shadowOf(app.getContentResolver()).getInsertStatements().get(1).getContentValues()
				.getAsString(Contacts.People.NUMBER));
	}
}
