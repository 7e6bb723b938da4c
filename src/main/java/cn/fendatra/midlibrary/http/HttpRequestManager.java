/*
 * Declares an empty public class in the http package with no members.
 */
package cn.fendatra.midlibrary.http;

public class HttpRequestManager {
}
