package com.selnelix.common.core.utils;

import cn.hutool.extra.spring.SpringUtil;

import org.springframework.stereotype.Component;

/**
 * spring工具类: hutool's SpringUtil under the project's name. Registered as a bean (component scan
 * or an explicit registration), it keeps the context's bean factory for getBean lookups.
 */
@Component
public class SpringUtils extends SpringUtil
{
}
