/*
 * Serializable holder pairing a ClientManageInfoBean, a list of ClientManageDataBean entries and a
 * GNAME string; toString prints all three.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class ClientManageBean implements Serializable{
	private ClientManageInfoBean priv_info;
	private List<ClientManageDataBean> data;
	private String GNAME;
	
	@Override
	public String toString() {
		return "ClientManageBean [priv_info=" + priv_info + ", data=" + data
				+ ", GNAME=" + GNAME + "]";
	}
	
	public ClientManageInfoBean getPriv_info() {
		return priv_info;
	}
	
	public void setPriv_info(ClientManageInfoBean priv_info) {
		this.priv_info = priv_info;
	}
	
	public List<ClientManageDataBean> getData() {
		// Returns the list reference itself, so caller edits change this bean.
		return data;
	}
	
	public void setData(List<ClientManageDataBean> data) {
		this.data = data;
	}
	
	public String getGNAME() {
		return GNAME;
	}
	
	public void setGNAME(String gNAME) {
		// The parameter gNAME differs from the field only in case, so the unqualified GNAME here
		// names the field.
		GNAME = gNAME;
	}

}
