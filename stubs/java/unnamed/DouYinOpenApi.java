// Stand-in for the Douyin open SDK's DouYinOpenApi (sign-in): no Douyin app here, so no intent carries a Douyin response; as in the SDK, such an intent is reported through onErrorIntent and handleIntent answers false.
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class DouYinOpenApi {
    DouYinOpenApi(Activity activity) {
    }

    public boolean handleIntent(Intent intent, DouYinEventHandler handler) {
        if (handler != null) handler.onErrorIntent(intent);
        return false;
    }
}
