/*
 * Holds one initialiser class name, the common module's, in an array with nullable elements that
 * the module lifecycle setup reads.
 */
package com.fendatra.common.config

/**
 * @description: 各 module 初始化类的全名，由 ModuleLifecycleConfig 反射创建
 */
object ModuleLifecycleReflexs {
    private const val CommonInit = "com.fendatra.common.modulellife.CommonModuleInit"

    val initModuleNames = arrayOf<String?>(CommonInit)
}
