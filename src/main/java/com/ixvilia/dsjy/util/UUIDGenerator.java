/*
 * Produces 32-character hex identifiers by stripping the hyphens from a random UUID.
 */
package com.ixvilia.dsjy.util;

import java.util.UUID;

/**
 * UUID生成
 */
public class UUIDGenerator {

    /**
     * 每次返回一个新的随机UUID，去掉"-"
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
