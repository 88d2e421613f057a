/*
 * Posts an empty body to the goods list URL and parses the data into GoodsInfo, returning null
 * when unsuccessful.
 */
package unnamed;

import java.util.List;

public class GoodsService {

    public static List<GoodsInfo>  fetchGoodsList() {
        String response = HttpClient.post(Constants.GOODS_LIST_URL, "");
        ApiResult result =ApiResult.parse(response);
        if (result.isSuccess()) {
            return GoodsParser.parseGoodsList(result.getData());
        }
        return null;
    }
}
