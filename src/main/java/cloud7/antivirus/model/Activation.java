/*
 * Gson-mapped record: JSON key "activation_type" fills activationType, and key "lasts" fills
 * duration.
 */
package cloud7.antivirus.model;

import com.google.gson.annotations.SerializedName;

public class Activation {

    @SerializedName("activation_type")
    String activationType;

    @SerializedName("lasts")
    int duration;

    public String getActivationType() {
        return activationType;
    }

    public int getDuration() {
        return duration;
    }
}
