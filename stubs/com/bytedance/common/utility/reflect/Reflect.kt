// Stand-in for the utility library's reflection helper: calls a method of an object by name.
package com.bytedance.common.utility.reflect

class Reflect private constructor(private val target: Any) {
    fun call(name: String, types: Array<Class<*>>, vararg args: Any?): Any? =
        target.javaClass.getMethod(name, *types).invoke(target, *args)

    companion object {
        @JvmStatic
        fun on(target: Any): Reflect = Reflect(target)
    }
}
