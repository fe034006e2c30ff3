package com.tencent.gamehelper.entity;

/**
 * The "add a role" entry at the end of a role card list; shown with the add-role layout.
 */
public class AddRoleEntity extends PlaceholderEntity {
}
