/*
 * Empty class with no fields or methods.
 */
package com.briririx.takeauto.app.others;

public class SeekPersonAndCompany {
}
