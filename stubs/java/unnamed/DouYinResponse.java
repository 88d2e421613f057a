// Stand-in for the Douyin open SDK's BaseResp: a response from Douyin, with its type and error code.
package unnamed;

public abstract class DouYinResponse {
    public int errorCode;

    public abstract int getType();

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
