/*
 * Builds the login request that XStream turns into XML: version becomes an attribute of the
 * request element, and record becomes a child element whose account field is written under the
 * name user.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 用户登录请求数据 (COMMAND_USER_LOGIN):
 * <request version="1"><record><user>..</user><password>..</password></record></request>
 */
@XStreamAlias("request")
class LoginReqData {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    /**
     * Set record before serialising; XStream leaves out a null field, so the request would then
     * carry no user or password.
     */
    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {
        /**
         * 登录账号
         */
        @XStreamAlias("user")
        var account: String? = null

        /**
         * 登录密码
         */
        @XStreamAlias("password")
        var password: String? = null
    }
}
