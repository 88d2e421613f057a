// Stand-in for the Douyin open SDK's IApiEventHandler: receives what handleIntent finds in an intent.
package unnamed;

import android.content.Intent;

public interface DouYinEventHandler {
    void onReq(DouYinRequest req);

    void onResp(DouYinResponse resp);

    void onErrorIntent(Intent intent);
}
