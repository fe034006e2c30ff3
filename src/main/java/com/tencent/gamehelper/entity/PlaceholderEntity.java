/*
 * An empty class with no fields or methods; it carries no data.
 */
package com.tencent.gamehelper.entity;

public class PlaceholderEntity {
}
