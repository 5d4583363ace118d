package com.selnelix.common.core.functional;

/**
 * @description: 2选1分支判断处理函数
 */
@FunctionalInterface
public interface BranchHandle {
	/**
	 * 2选1 分支处理函数
	 * @param doTrue   判断为真走此逻辑
	 * @param doFalse  判断为假走此逻辑
	 */
	void isBranch(Runnable doTrue, Runnable doFalse);
}
