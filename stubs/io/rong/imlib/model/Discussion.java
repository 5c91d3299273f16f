// Stand-in for Rong IM's Discussion: a named group chat and its member ids.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class Discussion {
	private final String id;
	private String name;
	private final List<String> memberIdList;

	public Discussion(String id, String name, List<String> memberIdList) {
		this.id = id;
		this.name = name;
		this.memberIdList = new ArrayList<String>(memberIdList);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getMemberIdList() {
		return memberIdList;
	}
}
