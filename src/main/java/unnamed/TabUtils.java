/*
 * Builds the page URL from BASE_URL and the page number, then starts SimpleWebViewActivity with
 * it. A title is added only when the number indexes TITLES.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.telreno.dniu.activity.web.SimpleWebViewActivity;

/**
 * Opens the app's web pages in SimpleWebViewActivity. Pages: 1 点数说明, 2 用户协议, 3 隐私政策,
 * 4 剪辑说明, 5 下载说明, 6 文案提取说明, 7 配音说明.
 */
public class TabUtils {

    public static final String[] TITLES = {"", "点数说明", "用户协议", "隐私政策", "剪辑说明", "下载说明", "文案提取说明", "配音说明"};

    public static void openAgreement(Context context, int page) {
        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra("simple_url", Constants.BASE_URL + "static/page" + page + ".html");
        // Index 0 is an empty placeholder so page numbers index TITLES directly. Page 0, negatives
        // and 8 or above open with no title extra, though the URL is still built from the number.
        if (page > 0 && page < TITLES.length) {
            intent.putExtra("simple_title", TITLES[page]);
        }
        context.startActivity(intent);
    }

}
