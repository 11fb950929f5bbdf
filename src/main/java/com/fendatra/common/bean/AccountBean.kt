/*
 * Login account record keyed by its account string when stored and matched.
 */
package com.fendatra.common.bean

import com.fendatra.common.storage.BeanInterface

/**
 * @description: 用户
 *
 */
data class AccountBean(var account:String,var password:String,var oid:String?):BeanInterface{
    override val key: String
        get() = account

}
