/*
 * Stand-in for the update SDK's UpdateResponse (no update server here): the update found, handed to the listener.
 */
package com.umeng.update;

public class UpdateResponse
{
}
