/*
 * Tab configuration tree: a list of product entries, each holding primary tabs, each of which
 * holds TabBean sub-tabs.
 */
package com.tencent.estv.shadow.common.whitelist;

import java.util.List;

public class TabConfigBean {
    public List<EntryTab> product_tab_list;

    /**
     * Non-static inner class, so each instance needs an enclosing TabConfigBean; default_tab_id
     * starts as "-1".
     */
    public class EntryTab {
        public String product_name;
        public String product_id;
        public int product_switch;
        public int product_type;
        public int h5_switch;
        public String h5_url;
        public String default_tab_id = "-1";

        public List<PrimaryTabList> tab_list;


    }

    public class PrimaryTabList {
        public String name;
        public String icon;
        public String act_icon;
        public String url;
        public String id;
        public String tab_id;
        public int tab_type;
        public List<TabBean> sub_tab_list;

    }
}
