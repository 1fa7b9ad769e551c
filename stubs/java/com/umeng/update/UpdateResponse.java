/* Stand-in for com.umeng.update.UpdateResponse (Umeng auto-update SDK): the server's description of a newer version; the stand-in never has one. */
package com.umeng.update;

public class UpdateResponse {
}
