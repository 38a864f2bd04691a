/*
 * Plain holder for authorization data with public mutable fields and no logic; PluginDataHolder
 * keeps one in authBean, and GroupAp pairs an ap string and a type with a port list.
 */
package com.tencent.estv.shadow.common.whitelist;

import java.util.List;
import java.util.Map;

public class AuthBean {

    public String  uuid;
    public String auth_key;
    public int encrypt_type;
    public Map<String,String> config_key;
    public String access_token;
    public int expire_in;
    public String refresh_token;
    public String kaibo_openid;
    public String[] api_ap_list;
    public GroupAp[] group_ap_list;
    public String auth_token;

    public static class GroupAp {
        public String ap;
        public int type;
        public List<Integer> port_list;
    }

}
