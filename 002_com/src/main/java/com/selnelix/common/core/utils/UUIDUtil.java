/*
 * Makes a random UUID as 32 hex characters by removing the four hyphens from its standard
 * 36-character form.
 */
package com.selnelix.common.core.utils;

import java.util.UUID;

public class UUIDUtil {
    public static String getUUID(){
        String uuid = UUID.randomUUID().toString();
        String replace = org.apache.commons.lang3.StringUtils.replace(uuid, "-", "");

        return replace;
    }
}
