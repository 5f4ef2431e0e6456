/*
 * Callbacks HttpRequestC invokes on the UI thread after each request.
 */
package linx.lib.util.csharp;

public interface HttpRequestEventResponse {
    void onEventSuccess();
    void onEventSuccess(String response);
    void onEventFailed();
}
