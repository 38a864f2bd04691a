/*
 * Plain holder for one tab, filled through its eight-argument constructor; all fields stay public
 * and mutable.
 */
package com.tencent.estv.shadow.common.whitelist;

public class TabBean {
    public String name;
    public String id;
    public String tabid;
    public String url;
    public String icon;
    public String act_icon;
    public int tab_type;
    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean isRedPotVisible;

    public TabBean(String name, String id, String tabid, String url, String icon, String act_icon, int tab_type, Boolean isRedPotVisible) {
        this.name = name;
        this.id = id;
        this.tabid = tabid;
        this.url = url;
        this.icon = icon;
        this.act_icon = act_icon;
        this.tab_type = tab_type;
        this.isRedPotVisible = isRedPotVisible;
    }
}
