// Stand-in for the Douyin open SDK's BaseReq: a request from Douyin (never sent here).
package unnamed;

public class DouYinRequest {
}
