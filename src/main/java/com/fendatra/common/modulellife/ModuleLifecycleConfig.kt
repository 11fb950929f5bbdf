/*
 * Runs each module's init hooks by class name. Both passes walk
 * ModuleLifecycleReflexs.initModuleNames in order, load each class by reflection, create a new
 * instance and call onInitAhead or onInitLow on it. The single shared instance comes from a lazily
 * built holder object, and the hooks' return values are ignored.
 */
package com.fendatra.common.modulellife

import com.fendatra.base.BaseApplication
import com.fendatra.common.config.ModuleLifecycleReflexs

/**
 * @description: module 初始化的代理管理类
 */
class ModuleLifecycleConfig private constructor() {

    companion object{
        val instance:ModuleLifecycleConfig
            get() = SingleHolder.instance
    }

    /**
     * The holder is initialized on first access to instance, so the constructor runs once.
     */
    private object SingleHolder{ val instance=ModuleLifecycleConfig() }

    /**
     * module 优先初始化
     *
     * @param application
     */
    fun initModuleAhead(application: BaseApplication?) {
        for (moduleImpl in ModuleLifecycleReflexs.initModuleNames) {
            // A class that can't be found, instantiated or accessed is printed and skipped, and
            // later names still run.
            try {
                val clazz =
                    Class.forName(moduleImpl!!).newInstance() as IModuleInit
                clazz.onInitAhead(application)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * module 滞后初始化
     *
     * @param application
     */
    fun initModuleLow(application: BaseApplication?) {
        for (moduleImpl in ModuleLifecycleReflexs.initModuleNames) {
            try {
                // A new instance is made here as well, so state set in onInitAhead on the earlier
                // instance is not carried over.
                val clazz =
                    Class.forName(moduleImpl!!).newInstance() as IModuleInit
                clazz.onInitLow(application)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }

}
