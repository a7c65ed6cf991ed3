/*
 * Keeps a face feature library in the native SeltaRenEngine template store and maps each
 * caller-supplied feature ID to the integer ID the native store uses. Two static maps hold the
 * Java-side state: idmap links caller IDs and native IDs in both directions, and featureMap keeps
 * the caller ID and image MD5 for each entry. The feature bytes themselves are read back from the
 * native store on demand. The static initializer opens the native library once, every public
 * method refuses to run before that, and one static ReentrantLock guards the native calls and map
 * updates. A search returns at most the single best match.
 */
package net.sylaren.zyfsdk;

import static net.sylaren.zyfsdk.ZyfAndroidConfigProvider.FEATURE_BYTES;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.seltaren.facemodel.SeltaRenEngine;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import net.sylaren.jni.SdkRuntimeException;
import net.gdface.sdk.fse.BaseFeatureSeImpl;
import net.gdface.sdk.fse.CodeBean;
import net.gdface.utils.BinaryUtils;
import net.gdface.utils.SimpleLog;

public class ZyfFeatureSe extends BaseFeatureSeImpl{
	/**
	 * Each native template starts with a header, and the feature occupies FEATURE_BYTES bytes from
	 * this offset.
	 */
	private static final int FEA_OFFSET = 23;
    /**
     * Passed unchanged as the mode argument of ZYAddLibIDTemplet.
     */
    private static int addFeatureMode = 0;
	/**数据库是否已初始化 true - 数据库已初始化 */
    private static volatile boolean dbinitialized = false;
    /**
     * Highest native ID handed out so far, so the first add uses 1; it is never decreased, so
     * removed IDs are not reused while the process runs.
     */
    private static int maxId = 0;
    /**
     * Keys are ByteBuffers so that byte arrays compare by content; the BiMap also gives the
     * native-ID-to-caller-ID lookup used by getFeature and clearAll.
     */
    private static BiMap<ByteBuffer, Integer> idmap = HashBiMap.create();
    /**
     * The CodeBean stored here has a null feature; only the ID and MD5 are kept in Java.
     */
    private static Map<ByteBuffer, CodeBean> featureMap = new Hashtable<ByteBuffer, CodeBean>();
    /** 操作特征锁 */
    private static final ReentrantLock dblock = new ReentrantLock();
    /**
     * Field initializers run before the static block below, so INSTANCE exists before the native
     * library is opened.
     */
    public static final ZyfFeatureSe INSTANCE = new ZyfFeatureSe();
    static {
    	// If this throws, class initialization fails and the class cannot be used.
    	init();
    }
	private ZyfFeatureSe(){}
	/** @return 如果feature se已初始化返回当前对象,否则抛出{@link IllegalStateException} */
	private ZyfFeatureSe checkInitialized(){
		if(!dbinitialized)
			throw new IllegalStateException("UNINITIALIZED feature SE");
		return this;
	}
	/**
	 * Every caller holds dblock. The result copies the ID and MD5 from featureMap and adds the
	 * feature bytes cut out of the native template.
	 */
	protected static CodeBean getFeature(int id){
		int[] pnSize = new int[1];
    	// The first call passes a null buffer only to learn the template size in pnSize; the
    	// second call fills a buffer of exactly that size.
    	int ret = SeltaRenEngine.ZYGetLibIDTemplet(id, 0, null, pnSize);
    	byte[] pbFeaturesData = new byte[pnSize[0]];  
        ret = SeltaRenEngine.ZYGetLibIDTemplet(id, 0, pbFeaturesData, pnSize);
        /** FEA_OFFSET - 特征数据从FEA_OFFSET开始 */
        switch(SdkStatus.jniCode(ret)){
        case ZY_E_EMPTY_TPLTLIB://模板库记录为空
        case ZY_E_TPLT_NOT_FOUND://模板库记录未找到
        case ZY_E_ID_NOT_FOUND://模板库ID未找到
        	return null;
        case ZY_OK:
        	ByteBuffer idBuf = idmap.inverse().get(id);
        	CodeBean codeBean = featureMap.get(idBuf);
        	// For example, with FEATURE_BYTES of 512 this copies template bytes 23 through 534.
        	byte[] feature = Arrays.copyOfRange(pbFeaturesData, FEA_OFFSET, FEA_OFFSET + FEATURE_BYTES);
        	return new CodeBean(codeBean.id,feature , codeBean.imgMD5,null);
 		default:
			throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        }
	}
	@Override
	public CodeBean[] searchCode(byte[] feature, double sim, int rows) {
		checkInitialized();
		Preconditions.checkArgument(feature != null && feature.length == FEATURE_BYTES, "INVALID feature data");
		dblock.lock();
		try {
        	int[] pnRstID = new int[1];
        	float[] pfScore = new float[1];
        	int ret = SeltaRenEngine.ZYRecogFaceFtrScore(feature, pnRstID, pfScore);
        	switch(SdkStatus.jniCode(ret)){
        	case ZY_OK:
				// A score equal to sim is accepted; a score of 0.60 with sim 0.65 gives an empty
				// array.
				if (pfScore[0] < sim) {
					return new CodeBean[0];
				}
        		CodeBean r = getFeature(pnRstID[0]);
        		r.similarity = pfScore[0];
				return new CodeBean[]{r};
        	// ZY_FAIL from the recognizer is treated as no match rather than an error.
        	case ZY_FAIL:
				return new CodeBean[0];
			default:
				throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        	}
		} finally{
			dblock.unlock();
		}
	}
	@Override
	public CodeBean getFeature(byte[] featureId) {
		checkInitialized();
		// wrap shares the caller's array without copying, and lookup in idmap is by content.
		final ByteBuffer idBuf = ByteBuffer.wrap(Preconditions.checkNotNull(featureId,"featureId is null"));
		dblock.lock();
		try {
			Integer id = idmap.get(idBuf);
			return id!=null?getFeature(id):null;
		} finally{
			dblock.unlock();
		}
		
	}

	@Override
	public boolean addFeature(byte[] featureId, byte[] feature, String imgMD5) {
		checkInitialized();
		Preconditions.checkArgument(null != feature && feature.length == FEATURE_BYTES , 
				"INVALID feature data,%s bytes required", FEATURE_BYTES );
        
		// Without an ID, the MD5 of the feature becomes the key, so adding identical features a
		// second time returns false.
		if(featureId == null)
			featureId = BinaryUtils.getMD5(feature);
		dblock.lock();
		try {
			final ByteBuffer idBuf = ByteBuffer.wrap(featureId);
			// A duplicate key is rejected before any native call is made.
			if(idmap.containsKey(idBuf)){
				return false;
			}
			int id  = maxId + 1;
            int ret = SeltaRenEngine.ZYAddLibIDTemplet(id, feature, feature.length, addFeatureMode);
    		// On a native add failure a warning is logged, false is returned, and neither maxId
    		// nor the maps change.
    		if(ret!=0){
    			SimpleLog.log("WARN:{}", SdkStatus.jniCode(ret).msg);
    			return false;
    		}
			// Enabling must succeed before the maps record the entry; if it fails, the exception
			// leaves maxId and both maps untouched.
			if (0 != SeltaRenEngine.ZYEnableLibNewTplt())
				{
				throw new SdkRuntimeException("FAILT TO enable template");
				}
    		idmap.put(idBuf, id);
    		CodeBean codeBean = new CodeBean(featureId, null, imgMD5, null);
    		featureMap.put(idBuf, codeBean);
    		// After this step, maxId equals the ID just stored.
    		maxId++;
    		return true;
		} finally{
			dblock.unlock();
		}
	}

	@Override
	public boolean addFeature(byte[] featureId, byte[] feature, long appid) {
		// The appid is converted into the image-MD5 field.
		return addFeature(featureId, feature, CodeBean.asImgMD5(appid));
	}
	@Override
	public boolean removeFeature(byte[] featureId) {
		checkInitialized();
		if(featureId == null)
			return false;
		final ByteBuffer idBuf = ByteBuffer.wrap(featureId);
		Integer id = idmap.get(idBuf);
		if(null == id) {
			return false;
		}
		dblock.lock();
		try {
            // The maps are changed only when the native delete returns ZY_OK; not-found codes give
            // false, and other codes throw.
            int ret = SeltaRenEngine.ZYDeleteLibIDTemplet(id, -1);
            switch(SdkStatus.jniCode(ret)){
            case ZY_OK:
            	idmap.remove(idBuf);
            	featureMap.remove(idBuf);
            	return true;
            case ZY_E_EMPTY_TPLTLIB://模板库记录为空
            case ZY_E_TPLT_NOT_FOUND://模板库记录未找到
            case ZY_E_ID_NOT_FOUND://模板库ID未找到
            	return false;
			default:
				throw new SdkRuntimeException(SdkStatus.jniCode(ret));
            	
            }
		} finally{
			dblock.unlock();
		}		
	}

	@Override
	public void clearAll() {
		checkInitialized();
		dblock.lock();
		try {
			int[] pnNum = new int[1];
	    	// The IDs come from the native store rather than from idmap, so the native templates
	    	// are cleared even if the maps do not list them.
	    	int ret = SeltaRenEngine.ZYGetLibIDNum(pnNum);
	    	if (ret != 0)
	    		throw new SdkRuntimeException(SdkStatus.jniCode(ret));
			if(pnNum[0] != 0){
		    	final int[] pnID = new int[pnNum[0]];
		    	ret = SeltaRenEngine.ZYGetLibIDList(pnID, pnNum);
		    	if (ret != 0)
		    		throw new SdkRuntimeException(SdkStatus.jniCode(ret));
		    	// Any nonzero delete code throws partway through, so the IDs deleted before it
		    	// stay removed from the store and from both maps.
		    	for(int i=0;i<pnNum[0];++i){
		    		int id = pnID[i];
	                ret = SeltaRenEngine.ZYDeleteLibIDTemplet(id, -1);
	                if(ret != 0)
	                	throw new SdkRuntimeException(SdkStatus.jniCode(ret));
	                // Removing through the inverse view drops the idmap entry and returns its key,
	                // which is then used to drop the featureMap entry.
	                final ByteBuffer idBuf = idmap.inverse().remove(id);
	            	featureMap.remove(idBuf);
		    	}
			}
		} finally{
			dblock.unlock();
		}		
	}

	@Override
	public int size() {
		checkInitialized();
		dblock.lock();
		try {
			int[] pnNum = new int[1];
	    	// The count comes from the native store, not from the Java maps.
	    	int ret = SeltaRenEngine.ZYGetLibIDNum(pnNum);
	    	if (ret != 0)
	    		throw new SdkRuntimeException(SdkStatus.jniCode(ret));
	    	return pnNum[0];
		} finally{
			dblock.unlock();
		}		
	}

	/** 初始化特征库 */
	static void init(){
		// The flag is checked again under the lock, so concurrent calls open the native library
		// only once, and later calls only log a warning.
		if(!dbinitialized){
			dblock.lock();
			try{
				if(dbinitialized){
					SimpleLog.log("WARN: feature SE was initialized already");
					return;
				}
	            int ret = SeltaRenEngine.ZYInitialLib(0, null, 0);
	    		if(ret!=0)
	    			throw new SdkRuntimeException(SdkStatus.jniCode(ret));
	    		// The flag is set only after the native call succeeds, so a failed call leaves it
	    		// false and a later call tries again.
	    		dbinitialized = true;
			}finally{
				dblock.unlock();
			}
		}else
			SimpleLog.log("WARN: feature SE was initialized already");
	}

}
