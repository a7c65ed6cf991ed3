// Stand-in for net.gdface.sdk.CodeInfo of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk;

import java.io.Serializable;

/** 人脸信息:位置、眼睛、角度、特征码及算法原始数据 */
public class CodeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 零偏移 */
    public static final FInt2 ZERO_OFFSET = new FInt2(0, 0);
    private byte[] code;
    private FRect pos;
    private EyeInfo ei;
    private FAngle angle;
    private byte[] facialData;
    private FInt2 offset;
    public byte[] getCode() { return code; }
    public void setCode(byte[] code) { this.code = code; }
    public FRect getPos() { return pos; }
    public void setPos(FRect pos) { this.pos = pos; }
    public EyeInfo getEi() { return ei; }
    public void setEi(EyeInfo ei) { this.ei = ei; }
    public FAngle getAngle() { return angle; }
    public void setAngle(FAngle angle) { this.angle = angle; }
    public byte[] getFacialData() { return facialData; }
    public void setFacialData(byte[] facialData) { this.facialData = facialData; }
    public FInt2 getOffset() { return offset; }
    /** 设置整图中局部图的位置,{@link #relocate()}将坐标转为相对局部图 */
    public void setOffset(FInt2 offset) { this.offset = offset; }

    /**
     * 按偏移量将人脸位置、眼睛位置及算法原始数据转为相对局部图的坐标
     * @return 当前对象
     */
    public CodeInfo relocate() {
        if (null != offset && !ZERO_OFFSET.equals(offset)) {
            if (null != pos) {
                pos.setLeft(pos.getLeft() - offset.getX());
                pos.setTop(pos.getTop() - offset.getY());
            }
            if (null != ei) {
                ei.setLeftx(ei.getLeftx() - offset.getX());
                ei.setLefty(ei.getLefty() - offset.getY());
                ei.setRightx(ei.getRightx() - offset.getX());
                ei.setRighty(ei.getRighty() - offset.getY());
            }
            relocateFacialData();
        }
        return this;
    }
    /** 按偏移量调整算法原始数据,由子类实现 */
    protected void relocateFacialData() {
    }
}
