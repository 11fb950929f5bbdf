/*
 * Gives stored beans a string key used to find and replace entries.
 */
package com.fendatra.common.storage

/**
 * @description: 包含key
 */
interface BeanInterface {
    val key: String
}
