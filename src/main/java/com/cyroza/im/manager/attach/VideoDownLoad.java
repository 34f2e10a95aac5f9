/*
 * Declares an empty type with no fields or methods.
 */
package com.cyroza.im.manager.attach;

public class VideoDownLoad {
}
