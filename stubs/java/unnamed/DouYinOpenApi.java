// Stand-in for the Douyin open SDK's DouYinOpenApi (sign-in, no real OAuth): as the SDK does, handleIntent reads a response from the intent's extras (_bytedance_params_type 2 = authorization, with _bytedance_params_error_code, _bytedance_params_authcode, _bytedance_params_granted_permission) and passes it to onResp; any other intent goes to onErrorIntent and answers false.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;

public class DouYinOpenApi {
    /**
     * The activity is ignored here; the SDK's API keeps it to open Douyin for authorization.
     */
    DouYinOpenApi(Activity activity) {
    }

    public boolean handleIntent(Intent intent, DouYinEventHandler handler) {
        if (handler == null) return false;
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.getInt("_bytedance_params_type") != 2) {
            handler.onErrorIntent(intent);
            return false;
        }
        Authorization.Response resp = new Authorization.Response();
        resp.errorCode = extras.getInt("_bytedance_params_error_code");
        resp.authCode = extras.getString("_bytedance_params_authcode");
        resp.grantedPermissions = extras.getString("_bytedance_params_granted_permission");
        handler.onResp(resp);
        return true;
    }
}
