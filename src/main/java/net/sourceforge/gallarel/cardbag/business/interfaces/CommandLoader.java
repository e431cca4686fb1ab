/*
 * Creates a command object by type. It looks up COMMAND plus the type in CommandMapping.cmdMap,
 * resolves the mapped simple class name in the cmd subpackage of BaseCommand's package,
 * instantiates it by reflection and stores the type on the new instance. Type 1001, for example,
 * looks up COMMAND1001.
 */
package net.sourceforge.gallarel.cardbag.business.interfaces;

import net.sourceforge.gallarel.cardbag.business.interfaces.exception.BusinessException;
import net.sourceforge.gallarel.commons.LogUtil;

public class CommandLoader {
	private static final String TAG = "CommandLoader";

	public BaseCommand loadCommand(String commandType) throws Exception {
		String interfaceClassName = CommandMapping.cmdMap
				.get("COMMAND" + commandType);
		LogUtil.d(TAG, "接口类:" + interfaceClassName);
		if (interfaceClassName == null || "".equals(interfaceClassName)) {
			BusinessException be = new BusinessException("01");
			LogUtil.e(TAG, "接口命令未定义", be);
			throw be;
		}
		String commandPackage = BaseCommand.class.getPackage().getName()
				.toString();
		commandPackage += ".cmd.";
		// The class needs an accessible no-argument constructor and must extend BaseCommand. Any
		// failure, including the cast, is reported as BusinessException 01.
		try {
			BaseCommand cmd = (BaseCommand) Class.forName(
					commandPackage + interfaceClassName).newInstance();
			cmd.setCommandType(commandType);
			return cmd;
		} catch (Exception e) {
			BusinessException be = new BusinessException("01");
			LogUtil.e(TAG, "接口命令初始化失败", be);
			throw be;
		}
	}
}
