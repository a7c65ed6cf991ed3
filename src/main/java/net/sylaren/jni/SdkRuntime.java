/*
 * Stores runtime parameter values by name; the allowed names are fixed at construction from the
 * constants of an enum. setInstanceParam copies one stored value onto a bridge before a call.
 */
package net.sylaren.jni;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 运行时参数,按参数名保存应用设置的值,调用算法前设置到桥接实例
 */
public class SdkRuntime {
    /**
     * Written only in the constructor, so later concurrent reads need no lock.
     */
    private final Set<String> names = new HashSet<String>();
    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    /** @param paramType 参数名枚举 */
    public SdkRuntime(Class<? extends Enum<?>> paramType) {
        for(Enum<?> e : paramType.getEnumConstants()){
            names.add(e.name());
        }
    }
    /** 设置参数值,{@code value}为null时恢复默认值 */
    public SdkRuntime setParam(String name, Object value) {
        Preconditions.checkArgument(names.contains(name), "INVALID parameter name: %s", name);
        if(null == value){
            values.remove(name);
        }else{
            values.put(name, value);
        }
        return this;
    }
    /** 将参数{@code name}的值设置到{@code bridge} */
    public void setInstanceParam(BaseJniBridge bridge, String name) {
        // A name that was never set passes null, which the bridge treats as its default value.
        bridge.setRuntimeParam(name, values.get(name));
    }
}
