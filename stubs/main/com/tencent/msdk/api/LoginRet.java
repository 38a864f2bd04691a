// Stand-in for MSDK's LoginRet (sign-in SDK, not available here): a login record with its tokens
// by type.
package com.tencent.msdk.api;

import android.util.SparseArray;

public class LoginRet {
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public final SparseArray<String> tokens = new SparseArray<>();

    public String getTokenByType(int type) {
        return tokens.get(type, "");
    }
}
