// Stand-in for the Douyin open SDK's Authorization: its Response (type 2) carries the auth code and granted permissions.
package com.bytedance.sdk.open.aweme.authorize.model;

import unnamed.DouYinResponse;

public class Authorization {
    public static class Response extends DouYinResponse {
        public String authCode;
        public String grantedPermissions;

        @Override
        public int getType() {
            return 2;
        }
    }
}
