/*
 * Fetches text over HTTP and turns it into key/value maps or raw strings, and classifies scanned
 * code strings. ReadUrl and getInfo parse one "key=value" pair per line and keep the map in static
 * fields, so later calls return the stored map without touching the network until it is null or
 * empty. getUpdateInfo instead splits the whole body on ";". The request methods share the static
 * URL, connection and response-code fields. delHistory builds a JSON query, sends it through
 * getCodeInfo and reads the returned state flag.
 */
package com.branozo.safety.utils;

import com.branozo.safety.bean.JsonBean;
import com.branozo.safety.module.StartActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectUtil {

	/**
	 * Cache for ReadUrl; null or empty means the next call downloads again, whatever URL is
	 * passed.
	 */
	private static ConcurrentHashMap<String, String> map = null;
	/**
	 * Filled by the private getUpdateInfo, which sets it to null when the request fails.
	 */
	private static ConcurrentHashMap<String, String> updateMap = null;
	private static ConcurrentHashMap<String, String> infoMap = null;
	private static ConnectUtil util = null;
	private static URL urlStr = null;
	private static HttpURLConnection connection = null;
	/**
	 * Response code of the most recent getInfo, getUpdateInfo or getCodeInfo request; -1 before
	 * any of them runs.
	 */
	private static int state = -1;
	private static final String SPLIT_OBJ = ";";
	private static final String SPLIT_VAL = "=";

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static ConnectUtil getInstance() {
		if (util == null) {
			util = new ConnectUtil();
		}
		return util;
	}

	/**
	 * 读取url返回内容集合
	 * 
	 * @param FileNameUrl
	 * @return
	 * @throws IOException
	 */
	public Map<String, String> ReadUrl(String FileNameUrl) throws IOException {
		if (map == null || map.isEmpty()) {
			map = new ConcurrentHashMap<String, String>();
			BufferedReader br = null;
			try {
				urlStr = new URL(FileNameUrl);
				connection = (HttpURLConnection) urlStr.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				br = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String read = "";
				while ((read = br.readLine()) != null) {
					// Splits on every "=": "a=b=c" stores a→b, and "a=" or "abc" gives a single
					// element and is skipped.
					String[] rows = read.split(SPLIT_VAL);
					if (rows.length > 1) {
						map.put(rows[0], rows[1]);
					}
				}
			} catch (IOException e) {
				// Clearing the cache makes the next call retry instead of returning a half-read
				// map; the exception still reaches the caller.
				map = null;
				throw e;
			} finally {
				if (br != null) {
					br.close();
				}
			}

		}
		return map;
	}

	/**
	 * With useCache, the network is hit only when the map is null or empty. Without it, the
	 * request always runs into the existing map, so keys from earlier responses remain unless
	 * overwritten. Returns null if the request failed.
	 */
	public Map<String, String> getUpdateInfo(String url, boolean useCache) {
		if (useCache) {
			if (updateMap == null || updateMap.isEmpty()) {
				updateMap = new ConcurrentHashMap<String, String>();
				getUpdateInfo(url);
			}
		} else {
			if (updateMap == null) {
				updateMap = new ConcurrentHashMap<String, String>();
			}
			getUpdateInfo(url);
		}
		return updateMap;
	}

	/**
	 * 信息接口查询
	 * 
	 * @param url
	 * @return
	 */
	public Map<String, String> getInfo(String url) {
		if (infoMap == null || infoMap.isEmpty()) {
			infoMap = new ConcurrentHashMap<String, String>();
		} else {
			// A non-empty map is returned as is, whatever URL is passed.
			return infoMap;
		}
		BufferedReader br = null;
		try {
			urlStr = new URL(url);
			connection = (HttpURLConnection) urlStr.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			state = connection.getResponseCode();
			// A non-200 response leaves the map empty, so it is returned empty and the next call
			// fetches again.
			if (state == HttpURLConnection.HTTP_OK) {
				br = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String read = "";
				while ((read = br.readLine()) != null) {
					String[] rows = read.split(SPLIT_VAL);
					if (rows.length > 1) {
						infoMap.put(rows[0], rows[1]);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null after any exception, including a malformed URL.
			infoMap = null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return infoMap;
	}

	/**
	 * Callers must create updateMap first; the public overload does. Lines are joined with "\n"
	 * and the body is split on ";". Newlines stay in the pieces: "ver=2" then "url=x" on the next
	 * line gives ver→"2\n" and url→"x\n".
	 */
	private void getUpdateInfo(String url) {
		BufferedReader br = null;
		try {
			urlStr = new URL(url);
			connection = (HttpURLConnection) urlStr.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			state = connection.getResponseCode();
			if (state == HttpURLConnection.HTTP_OK) {

				br = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String read = "";
				StringBuffer sb = new StringBuffer();
				while ((read = br.readLine()) != null) {
					sb.append(read + "\n");
				}
				String[] rows = sb.toString().split(SPLIT_OBJ);
				for (String str : rows) {
					String[] keys = str.split(SPLIT_VAL);
					if (keys.length > 1) {
						updateMap.put(keys[0], keys[1]);
					} else {
						// A piece with no "=" is kept as a key with an empty value. For example, a
						// trailing "\n" after a final ";" becomes key "\n".
						updateMap.put(keys[0], "");
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			updateMap = null;
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 验证码查询
	 * 
	 * @param url
	 * @return
	 */
	public String getCodeInfo(String url) {
		// Lines are concatenated without separators. Returns null on a non-200 response or any
		// exception; timeouts are 8 seconds.
		BufferedReader br = null;
		String result = null;
		try {
			urlStr = new URL(url);
			connection = (HttpURLConnection) urlStr.openConnection();
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			state = connection.getResponseCode();
			if (state == HttpURLConnection.HTTP_OK) {

				br = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
				String read = "";
				StringBuffer sb = new StringBuffer();
				while ((read = br.readLine()) != null) {
					sb.append(read);
				}
				result = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 删除服务器端的历史记录
	 * 
	 * @param list
	 *            体系号
	 * @param type
	 *            类型
	 * @return
	 */
	public boolean delHistory(String list, String type) {
		// Sends opt, imei, list and type as a JSON string in the query. Returns false when the
		// response is null or blank.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("opt", "history_del");
		map.put("imei", StartActivity.imei);
		map.put("list", list);
		map.put("type", type);
		String par = ResolveUtil.getJsonStr(map);
		final String url = FileUtil.getString(CommonUtil.URL_REQ)
				+ CommonUtil.QUERY_CODE + par;
		boolean state = false;
		String message = getCodeInfo(url);
		if (!(isNull(message))) {
			JsonBean bean = (JsonBean) ResolveUtil.resolve(message,
					JsonBean.class);
			state = bean.getState();
		}
		return state;
	}

	/**
	 * 根据二维码判断类型
	 * 
	 * @param code
	 * @param codeType
	 * @return
	 */
	public static int getCodeType(String code, String codeType) {
		int type = 1;
		if (codeType.equals("0")) {
			if (code != null) {
				if (code.length() > 29 && code.substring(0, 7).equals(CommonUtil.HTTP)) {
					String[] codeStr = code.split("\\?");
					if (codeStr.length > 1 && codeStr[1].length() > 6) {
						String c = codeStr[1];
						// Only the first two "_" parts are checked, so "1_90_x" is treated like
						// "1_90".
						String[] appCode = c.split("\\_");
						if (appCode.length > 1 && isNum(appCode[0])
								&& isNum(appCode[1])) {
							int key;
							try {
								// isNum also accepts decimals such as "90.5". These fail here and
								// fall to -1, which gives type -1.
								key = Integer.valueOf(appCode[1]);
							} catch (NumberFormatException e) {
								key = -1;// 不是整数的应用码
							}
							switch (key) {
							case 90:// 正品单个
								type = 2;
								break;
							case 91:// 绿卡多个
								type = 4;
								break;
							case 92:// 灰卡
								type = 5;
								break;
							case 93:// 外码
								type = 6;
								break;
							case 94:// 多标签
								type = 7;
								break;
							case 95:
								type = 8;
								break;
							case 96:
								type = 9;
								break;
							case 97:
								type = 10;
								break;
                            case 88:
                                type = 1;
                                break;
                            case 89:
                                type = 3;
                                break;
							default:
								type = -1;
								break;
							}
						} else {

							// A query that is not two numeric "_" parts gives 1 if it is a number
							// as a whole, e.g. "1234567", and 0 otherwise.
							type = isNum(codeStr[1]) ? 1 : 0;
						}
					} else {
						type = 0;
					}
				} else {
					type = 0;
				}
			} else {
				type = 0;
			}
		}
		return type;
	}

	private static boolean isNum(String str) {
		// Matches an optional sign followed by digits with an optional fraction ("12", "-3.5") or
		// by a bare fraction (".5").
		return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$");
	}

	public static boolean isNull(String src) {
		// Strings of only whitespace also count as null.
		return (src == null || src.trim().length() == 0);
	}
}
