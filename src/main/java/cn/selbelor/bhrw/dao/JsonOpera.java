package cn.selbelor.bhrw.dao;

import com.alibaba.fastjson.JSONObject;

/** JSON对象转换接口
 *
 */
public interface JsonOpera {
	
	/** 将对象转换成json对象
	 * @return
	 */
	public JSONObject parseToJson();
}
