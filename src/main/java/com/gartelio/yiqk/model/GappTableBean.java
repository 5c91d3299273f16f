/*
 * Pairs one MainTableBean with a list of ClientManageDetailBean rows. Both start null, and each
 * setter keeps the reference it is given rather than a copy.
 */
package com.gartelio.yiqk.model;

import java.io.Serializable;
import java.util.List;

public class GappTableBean implements Serializable {
    private MainTableBean main;
    private List<ClientManageDetailBean> detail;

    public MainTableBean getMain() {
        return main;
    }

    public void setMain(MainTableBean main) {
        this.main = main;
    }

    public List<ClientManageDetailBean> getDetail() {
        return detail;
    }

    public void setDetail(List<ClientManageDetailBean> detail) {
        this.detail = detail;
    }


}
