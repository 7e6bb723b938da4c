/*
 * Declares an empty class with no fields or methods.
 */
package com.briririx.takeauto.tools;

public class SystemBarTintManager {
}
