/*
 * Declares a public class that has no fields or methods.
 */
package com.ixvilia.dsjy.util;

public class ImageCompressUtil {
}
