/*
 * Maps command keys, each made of COMMAND plus a code, to the name of the specification or command
 * that handles it. The table is filled once in the static initializer, and HashMap.get returns
 * null for any key not listed.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * 指令与之对应的规格集合
 * 
 */
public class CommandMapping {
	/** 指令与规格的映射集合,具体先使用哪一种规格在规格组装中再进行判断 */
	public static final Map<String, String> cmdMap = new HashMap<String, String>();
	static {
		cmdMap.put("COMMAND9011", "Command9011");
		// Several keys share one target name, so the mapping is many-to-one and cannot be
		// inverted.
		cmdMap.put("COMMAND9012", "Specification7d9d4");
		cmdMap.put("COMMAND9009", "Specification7d9d4");//获取R8信息
		cmdMap.put("COMMAND9013", "Specification7d9d5");
		cmdMap.put("COMMAND9015", "Specification7d9d4");
		cmdMap.put("COMMAND9016", "Specification7d9d4");//激活卡片同步的指令
		cmdMap.put("COMMAND06", "Specification7d9d5");
		cmdMap.put("COMMAND07", "Specification7d9d7");
		cmdMap.put("COMMAND08", "Specification7d9d7");
		cmdMap.put("COMMAND09", "Specification7d9d7");
		cmdMap.put("COMMAND19", "Specification7d9d1");
		cmdMap.put("COMMAND99", "CommandQuancun");
		cmdMap.put("COMMAND95", "CommandCardLogo");
	}
	
}
