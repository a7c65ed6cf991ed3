// Stand-in for net.gdface.sdk.FAngle of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk;

import java.io.Serializable;

/** 人脸姿态角度 */
public class FAngle implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int yaw, pitch, roll, confidence;
    public FAngle(int yaw, int pitch, int roll, int confidence) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.confidence = confidence;
    }
    @Override
    public String toString() {
        return "FAngle [yaw=" + yaw + ", pitch=" + pitch + ", roll=" + roll + ", confidence=" + confidence + "]";
    }
}
