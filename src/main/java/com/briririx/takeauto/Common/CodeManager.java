/*
 * Declares a class with no fields or methods in the shared package.
 */
package com.briririx.takeauto.Common;

public class CodeManager {
}
