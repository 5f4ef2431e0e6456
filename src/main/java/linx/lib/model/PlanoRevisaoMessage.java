/*
 * Gson target for a "Message" field; the getter maps an absent or null value to "".
 */
package linx.lib.model;

import com.google.gson.annotations.SerializedName;

class PlanoRevisaoMessage {
    @SerializedName("Message")
    private String Message;

    public String getMessage() {
        return (Message == null) ? "" : Message;
    }
}
