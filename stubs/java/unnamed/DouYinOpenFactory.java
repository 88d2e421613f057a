// Stand-in for the Douyin open SDK's DouYinOpenApiFactory: makes the DouYinOpenApi stand-in.
package unnamed;

import android.app.Activity;

public class DouYinOpenFactory {
    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity);
    }
}
