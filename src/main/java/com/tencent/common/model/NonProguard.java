package com.tencent.common.model;

/**
 * Marks classes whose fields are read by name (JSON, reflection) and so keep their names.
 */
public interface NonProguard {
}
