/*
 * Flags for one content id, where selection and empty state may be null.
 */
package com.fendatra.main.home.bean

data class SignData (var isSelected: Boolean? = false, var isNullSign: Boolean? = false, var contentId: Int)
