/*
 * Pairs a fixed name with an id and path that stay mutable.
 */
package com.fendatra.main.home.bean

data class FontTypeData(var id: Int, val name: String,var path: String)
