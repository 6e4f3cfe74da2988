/*
 * Holds one JSON reply from the server as ResolveUtil.resolve fills it. Because field visibility
 * is ANY, Jackson writes the private fields directly without setters, and keys with no matching
 * field are skipped instead of failing the parse. Keys absent from the reply keep Java defaults:
 * null for strings and lists, false for state and 0 for the numbers.
 */
package com.branozo.safety.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * 服务器返回的 JSON 结果，由 ResolveUtil 填充；未知字段被忽略。
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonBean {

	private boolean state;
	private List<Map<String, Object>> list;
	private long totalPage;
	private int start;
	private List<String> codeApplist;
	/**
	 * One field per top-level JSON key of the same name; a reply like {"tel":"x"} sets only tel.
	 */
	private String productInfor, name, tel, phoneNo, email, website, productName, code, entName, video;

	public boolean getState() {
		return state;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public long getTotalPage() {
		return totalPage;
	}

	public int getStart() {
		return start;
	}

	/**
	 * This is the only value a caller can change after parsing.
	 */
	public void setStart(int start) {
		this.start = start;
	}

	public List<String> getCodeApplist() {
		return codeApplist;
	}

	public String getProductInfor() {
		return productInfor;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsite() {
		return website;
	}

	public String getProductName() {
		return productName;
	}

	public String getCode() {
		return code;
	}

	public String getEntName() {
		return entName;
	}

	public String getVideo() {
		return video;
	}
}
