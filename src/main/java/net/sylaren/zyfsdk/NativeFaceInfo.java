/*
 * Face record that keeps the native int layout alongside CodeInfo and shifts its rectangle when
 * the face is placed at an offset within a larger image.
 */
package net.sylaren.zyfsdk;

import net.gdface.sdk.CodeInfo;
import net.gdface.utils.BufferUtils;

public class NativeFaceInfo extends CodeInfo {
	private static final long serialVersionUID = 1L;
	/**
	 * Ordinals index the first four ints of a native record: top, bottom, left and right.
	 */
	enum FieldIndex{
        FRECT_TOP,
        FRECT_BOTTOM,
        FRECT_LEFT,
        FRECT_RIGHT,
    }
    int[] nativeData;
    NativeFaceInfo(){
    }

    // 相对整图为局部图设置位置后需要重新处理facialData数据
    @Override
    protected void relocateFacialData(){
        // Nothing changes when there is no offset or the offset is zero.
        if(null!=this.getOffset()&&!ZERO_OFFSET.equals(this.getOffset())){
            // 使用facialData参数加载nativeData内容
            int[] ndata = nativeData;
            // Without nativeData, the rectangle is rebuilt from the facialData bytes, and the
            // edits then reach only facialData.
            if(null == ndata){
                ndata = BufferUtils.asIntArray(this.getFacialData());
            }
            if(null != ndata){
                int ox = getOffset().getX();
                int oy = getOffset().getY();
                try {
                    // Subtracts the offset, so left 120 with an offset x of 100 becomes 20. The y
                    // offset shifts top and bottom in the same way.
                    ndata[FieldIndex.FRECT_LEFT.ordinal()]-= ox;
                    ndata[FieldIndex.FRECT_TOP.ordinal()]-= oy;
                    ndata[FieldIndex.FRECT_BOTTOM.ordinal()]-= oy;
                    ndata[FieldIndex.FRECT_RIGHT.ordinal()]-= ox;
                } catch (IndexOutOfBoundsException e) {
                    throw new IllegalStateException(String.format("INVALID nativeData %d int required cased by IndexOutOfBoundsException"
                            ,ZyfAndroidConfigProvider.FDDATA_LEN));
                }
                // 根据nativeData调整facialData字段
                if(null != this.getFacialData()){
                    this.setFacialData(BufferUtils.asByteArray(ndata));
                }
            }
        }
    }



}
